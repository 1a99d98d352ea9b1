/*
 * Data class of order figures: money amounts are Float while sell_price and nums stay strings,
 * buy_tips may be null, and attr_conf is required, unlike the nullable one in OrderGoodsBean.
 */
package com.lanvilin.melvilia.entity.store

import com.lanvilin.melvilia.entity.box_cient.AttrConf

/**
 * Every field is a val, so changed values come only through copy.
 */
data class OrderIndexEntity(val discount_amount : Float,
                            val fare: Float,
                            val id: Int,
                            val integral_amount: Float,
                            val integral_price: Float,
                            val list_image : String,
                            val name: String,
                            val nums: String,
                            val order_amount: Float,
                            val pay_type: Int,
                            val sell_price: String,
                            val type: String,
                            val buy_tips: String?,
                            val coupon_num: Int,
                            val goods_amount: Float,
                            val attr_conf : AttrConf)
