/*
 * Pairs a user address id with an exchange quantity kept as a String.
 */
package com.lanvilin.melvilia.entity

import com.lanvilin.melvilia.entity.box_cient.AttrConf

//兑换付款确认返回实体
data class GoodsBuyEntity(
    /**
     * 用户地址id
     */
    val id: Int,
    /**
     * 商品兑换数量
     */
    val nums: String
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it; it stays null until
     * set.
     */
    var attr_conf: AttrConf? = null
}
