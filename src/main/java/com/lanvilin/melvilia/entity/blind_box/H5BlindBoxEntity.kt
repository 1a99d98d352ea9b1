/*
 * Immutable value for one box: ids, icons, labels, min and max price, counts, attribute config and
 * its list of goods.
 */
package com.lanvilin.melvilia.entity.blind_box

import com.lanvilin.melvilia.entity.box_cient.AttrConf

data class H5BlindBoxEntity(
    val box_id: Int,
    val goods: List<Good>,
    val icon: String,
    val icon_5: String,
    val icon_10: String,
    val id: Int,
    val labels: List<String>,
    val max_price: Float,
    val min_price: Float,
    val name: String,
    val num: Int,
    val coupon_num: Int,
    val price: Float,
    val attr_conf: AttrConf
){
    /**
     * The goods list resolves to this nested type, which shadows the package-level Good even
     * though the fields are identical.
     */
    data class Good(
        val goods_id: Int,
        val goods_level: Int,
        val goods_name: String,
        val list_image: String
    )
}
