package com.melvilia.develop.utils.eventbus

/**
 * 切换用户: MainActivity 收到后用 userToken 重新登录(空串 = 以游客重新登录)
 */
class ChangeUserEvent(val userToken: String) {
    companion object {
        /**
         * 正在切换用户中, 避免重复发送
         */
        var currentIsChangeUser = false
    }
}
