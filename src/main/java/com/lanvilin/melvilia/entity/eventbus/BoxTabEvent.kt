package com.lanvilin.melvilia.entity.eventbus

/**
 *@describe 盲盒Tab切换
 */
data class BoxTabEvent(
    val tabIndex:Int
)
