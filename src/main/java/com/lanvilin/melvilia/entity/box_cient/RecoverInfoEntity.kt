/*
 * Immutable record of bean and coin amounts, each paired with a scale value.
 */
package com.lanvilin.melvilia.entity.box_cient

data class RecoverInfoEntity(
    val bean: Float,
    val bean_scale: Double,
    val coin: Float,
    val coin_scale: Double,
    val is_new: Int,
    val new_coin_scale: Float
)
