/*
 * Immutable value holding one item's id, level, name and list image.
 */
package com.lanvilin.melvilia.entity.blind_box

data class Good(
    val goods_id: Int,
    val goods_level: Int,
    val goods_name: String,
    val list_image: String
)
