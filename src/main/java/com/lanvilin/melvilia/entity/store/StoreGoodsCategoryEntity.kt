/*
 * Immutable data class holding a category's icon, id and name.
 */
package com.lanvilin.melvilia.entity.store

data class StoreGoodsCategoryEntity(val icon : String,
                                    val id: Int,
                                    val name: String) {
}
