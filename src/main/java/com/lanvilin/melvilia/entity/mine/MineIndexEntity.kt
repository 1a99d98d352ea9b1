package com.lanvilin.melvilia.entity.mine

/**
@desc: 用户首页
 */
data class MineIndexEntity(
    val member_info: MemberInfo,
    val money: Int,
    val money1: Int,
    val money2: Int,
    val wait_send: Int
)
