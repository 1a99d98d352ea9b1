package com.lanvilin.melvilia.entity.common

/**
 *@describe 多个对象
 */
data class ComListT<T>(
    val list:List<T>
)
