/*
 * Callback contract for showing or hiding a message view at a given position.
 */
package com.lanvilin.melvilia.ui.main

/**
 *信息操作接口
 */
interface OperateMsgView {
    fun msgView(isShow: Boolean, position: Int)
}
