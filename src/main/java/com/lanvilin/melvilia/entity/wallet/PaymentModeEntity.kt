/*
 * Describes one payment option by id, name, icon and typeMode, with a check flag that can be
 * changed after creation.
 */
package com.lanvilin.melvilia.entity.wallet

data class PaymentModeEntity(
     val id: Int,
     val name: String,
     val icon: Int,
     val typeMode: Int,
     var check: Boolean
)
