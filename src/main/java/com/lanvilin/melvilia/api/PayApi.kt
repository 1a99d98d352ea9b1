/*
 * Payment requests: getPayContentInfo posts the caller's map to api/order/place, and
 * getOrderInfoForOrderNum queries an order through the box query path.
 */
package com.lanvilin.melvilia.api

import com.melvilia.develop.utils.http.okhttp.OkHttpCallback
import com.melvilia.develop.utils.http.okhttp.OkRequest

fun getPayContentInfo(
    params: MutableMap<String, String>,
    callback: OkHttpCallback
) {
    OkRequest.post(params, PAY_GET_CONTENT, callback)
}

fun getOrderInfoForOrderNum(
    params: Map<String, String?>,
    callback: OkHttpCallback
) {
    OkRequest.post(params, BOX_GET_QUERY, callback)
}
