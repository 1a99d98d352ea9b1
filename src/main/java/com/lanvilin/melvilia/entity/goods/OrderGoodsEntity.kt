package com.lanvilin.melvilia.entity.goods

/**
 * @describe 仓库
 */
data class OrderGoodsEntity(
    val id: Int,
    val bean_price: String?,//豆子价格
    val list_image: String,//图片
    val name: String,//名字
    val sell_num: String,
    val cash_price: String?
)
