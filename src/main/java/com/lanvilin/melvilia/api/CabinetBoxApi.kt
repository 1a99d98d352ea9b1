/*
 * Shipping-cabinet requests list goods, exchange them and fetch the exchange detail, each posting
 * the caller's map unchanged to its path.
 */
package com.lanvilin.melvilia.api

import com.melvilia.develop.utils.http.okhttp.OkHttpCallback
import com.melvilia.develop.utils.http.okhttp.OkRequest

fun cabinetGoodsList(params: MutableMap<String, String>, callback: OkHttpCallback) {

    OkRequest.post(params, CABINET_GOODS_LIST, callback)
}

fun cabinetGoodsRecover(params: MutableMap<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, CABINET_GOODS_EXCHANGE, callback)
}

fun cabinetGoodsRecoverDetail(params: MutableMap<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, CABINET_GOODS_EXCHANGE_DETAIL, callback)
}

/**
 * Despite its name this posts to CABINET_BTN_CONSIGNMENT, the api/order/amount path listed under
 * consignment.
 */
fun orderAmount(params: MutableMap<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, CABINET_BTN_CONSIGNMENT, callback)
}
