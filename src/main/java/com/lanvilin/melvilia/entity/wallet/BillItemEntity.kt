/*
 * Holds one bill entry: a required num string with an optional time and title.
 */
package com.lanvilin.melvilia.entity.wallet

data class BillItemEntity(
    val num: String,
    val time: String?,
    val title: String?
)
