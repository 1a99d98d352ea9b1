package com.lanvilin.melvilia.entity

import java.io.Serializable

//获取地址返回参数
data class AddressEntity(
    /**
     * 	详细地址
     */
    var address: String,
    /**
     * 创建时间
     */
    var created: String,
    /**
     * 	ID
     */
    var id: Int,
    /**
     *1表示默认地址 0否
     */
    var is_default: Int,
    /**
     * 	用户ID
     */
    var member_id: Int,
    /**
     * 手机号
     */
    var mobile: String,
    /**
     * 更新时间
     */
    var updated: String,
    /**
     * 用户名
     */
    var user_name: String
) : Serializable
