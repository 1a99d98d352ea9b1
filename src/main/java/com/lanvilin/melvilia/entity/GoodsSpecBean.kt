/*
 * Describes one product spec: its own id and its goods id, an image, a name and three Float
 * prices. AttrConfList nests the color, model and size choices.
 */
package com.lanvilin.melvilia.entity

data class GoodsSpecBean(
    /**
     * 规格属性
     */
    val attr_conf: AttrConfList,
    /**
     * 商品id
     */
    val goods_id: Int,
    /**
     * 规格id
     */
    val id: Int,
    /**
     * 商品图片
     */
    val list_image: String,
    /**
     * 商品名称
     */
    val name: String,
    /**
     * 商品原价
     */
    val sell_price: Float,
    /**
     * 兑换时人民币价格
     */
    val integral_price: Float,
    /**
     * 人民币成本价
     */
    val good_cost: Float
) {
    /**
     * The three option lists are separate, so their lengths need not match.
     */
    data class AttrConfList(
        /**
         * 选择颜色
         */
        val color: List<String>,
        /**
         * 选择款式
         */
        val model: List<String>,
        /**
         * 选择尺码
         */
        val size: List<String>
    )
}
