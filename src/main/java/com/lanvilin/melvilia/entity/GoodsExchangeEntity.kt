package com.lanvilin.melvilia.entity

/**
 * All fields are read-only; mg_id is a String, so treat it as text, not a number.
 */
data class GoodsExchangeEntity(
    /**
     * 货币兑换
     */
    val exchange_bean: Int,
    /**
     * 金币兑换
     */
    val exchange_coin: Int,
    /**
     * 商品类型1：虚拟商品 2：实物商品 3：VIP会员
     */
    val good_type: Int,
    /**
     * 商品名称
     */
    val goods_name: String,
    /**
     * 商品图片
     */
    val list_image: String,
    /**
     * 兑换订单号
     */
    val mg_id: String
)
