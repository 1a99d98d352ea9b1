/*
 * Immutable record of an order's Float amounts together with its Int coupon_num.
 */
package com.lanvilin.melvilia.entity.blind_box

data class BlindBoxOrderEntity(val order_amount: Float, val discount_amount: Float, val fare: Float, val integral_amount: Float, val goods_amount: Float, val buy_tips: Float, val coupon_num: Int)
