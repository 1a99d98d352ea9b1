/*
 * Fetches the coin recharge options by posting the caller's map to RECHARGE_INDEX.
 */
package com.lanvilin.melvilia.api

import com.melvilia.develop.utils.http.okhttp.OkHttpCallback
import com.melvilia.develop.utils.http.okhttp.OkRequest

fun rechargeIndex(params: MutableMap<String, String>, callback: OkHttpCallback) {
    val url= RECHARGE_INDEX
    OkRequest.post(params, url, callback)
}
