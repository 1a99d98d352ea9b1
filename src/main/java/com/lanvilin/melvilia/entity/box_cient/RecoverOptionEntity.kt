/*
 * Data for one recover choice, where only selected is mutable, so it can be toggled.
 */
package com.lanvilin.melvilia.entity.box_cient

data class RecoverOptionEntity(
    var selected: Boolean,
    val recoverIcon: Int,
    val recoverTitle: String,
    val sale: String,
    val isNew: Boolean,
)
