/*
 * Serializable coupon record with one mutable flag.
 */
package com.lanvilin.melvilia.entity.mine

import java.io.Serializable

data class CouponEntity(
    val id: Int,
    val title: String,
    val money: Float,
    val money_limit: Float,
    val type: Int,
    val end: String,
    val introl: String
): Serializable{
    /**
     * Body property: equals, hashCode, copy and toString ignore it.
     */
    var isOpen: Boolean = false
}
