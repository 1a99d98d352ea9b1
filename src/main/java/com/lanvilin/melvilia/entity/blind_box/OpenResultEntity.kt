/*
 * Immutable value for one resulting item, with its sell price held as text and its integral price
 * as an integer.
 */
package com.lanvilin.melvilia.entity.blind_box

data class OpenResultEntity(
    val goods_id: Int,
    val goods_name: String,
    val integral_price: Int,
    val list_image: String,
    val sell_price: String,
    val type: Int,
    val goods_level: Int
)
