/*
 * Mutable settings for one bottom tab, defaulting to zero and empty.
 */
package com.melvilia.develop.entity

/**
 * 首页底部 tab 的配置：编号、名称、未选中/选中图标
 */
class TabInfo {
    var num: Int = 0
    var name: String = ""
    var normalIcon: Int = 0
    var selectedIcon: Int = 0
}
