/*
 * Immutable result record holding goods, bean_nums, wait_open_nums and the cheap box's id and
 * price.
 */
package com.lanvilin.melvilia.entity.blind_box

data class BlindOpenResultEntity(val bean_nums: Int, val goods: List<OpenResultEntity>, val wait_open_nums: Int, val cheap_box_id: Int, val cheap_box_price: Float)
