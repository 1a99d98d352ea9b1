package com.lanvilin.melvilia.entity.mine

/**
@desc: 充值模板
 */
data class RechargeModeEntity(
    val cash: Float,
    val coin: Float,
    val discount: Float,
    var check: Boolean
)
