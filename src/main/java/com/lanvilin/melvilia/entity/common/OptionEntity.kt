package com.lanvilin.melvilia.entity.common

/**
 * 列表选项, id 区分点击
 */
data class OptionEntity(val id: Int, val title: String)
