package com.lanvilin.melvilia.entity.goods

/**
 * @describe 商品
 */
data class GoodsEntity(
    val id: Int,
    val obj_id: Int,
    val integral_price: Int,
    val list_image: String,
    val name: String,
    val sell_num: Int,
    val member_id: Int,
    val type: Int,
    val status: Int,
    val created: String,
    val updated: String,
    val sell_price: String//售价
)
