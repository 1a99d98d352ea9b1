package com.lanvilin.melvilia.entity.common

/**
 *@describe 服务器返回的对象
 */
data class BaseCommonT<T>(
    val status_code:Int,
    val message:String,
    val data:T
)
