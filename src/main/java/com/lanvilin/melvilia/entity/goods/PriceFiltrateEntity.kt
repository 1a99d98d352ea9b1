/*
 * Holds one entry of the screen list returned alongside goods in GoodsComListT.
 */
package com.lanvilin.melvilia.entity.goods

data class PriceFiltrateEntity(
    val id:Int,
    val max:Int,
    val min:Int,
    val name:String
)
