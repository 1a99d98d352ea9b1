/*
 * Holds one cabinet item's fixed prices, counts and status, plus a nested AttrConf.
 */
package com.lanvilin.melvilia.entity.box_cient

/**
 * Only selsctor, user_sel_specs, good_type and isTip can change after construction, and express_no
 * is the only field that may be null.
 */
data class CabinetBlindBoxBean(
    var selsctor: Boolean,
    val exchange_bean: Float,
    val exchange_coin: Float,
    val icon: String,
    val id: Int,
    val name: String,
    val nums: Int,
    val status: Int,
    val status_label: String,
    val type: String,
    val bean_price: String,
    val sell_price: String,
    val bean_amount: Int,
    val mg_id: Int,
    val order_amount: Float,
    val express_no: String?,

    val show_sel_specs: Int,
    var user_sel_specs: Int,
    var good_type: Int,
    var isTip: Boolean,
    val attr_conf: AttrConf,

    )
