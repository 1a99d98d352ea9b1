/*
 * Immutable record of one box: its goods, labels, price bounds and single price.
 */
package com.lanvilin.melvilia.entity.blind_box

data class BlindBoxEntity(val box_id: Int, val goods: List<Good>, val icon: String, val id: Int, val labels: List<String>, val max_price: Float, val min_price: Float, val name: String, val outline: String, val price: Float)
