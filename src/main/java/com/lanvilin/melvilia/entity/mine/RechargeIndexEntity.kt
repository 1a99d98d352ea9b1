/*
 * Pairs a list of RechargeModeEntity options with a my_coin value.
 */
package com.lanvilin.melvilia.entity.mine

data class RechargeIndexEntity (
    val list: List<RechargeModeEntity>,
    val my_coin: Float
)
