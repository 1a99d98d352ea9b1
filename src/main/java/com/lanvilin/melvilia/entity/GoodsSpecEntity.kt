/*
 * Pairs a title string with a list of SpecOptions entries.
 */
package com.lanvilin.melvilia.entity

data class GoodsSpecEntity(
    val title:String,
    val list:List<SpecOptions>
)
