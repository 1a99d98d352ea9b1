/*
 * My-page requests: the index and bill calls post the caller's map, while mineOptions sends an
 * empty map to the icon/options path.
 */
package com.lanvilin.melvilia.api

import com.melvilia.develop.utils.http.okhttp.OkHttpCallback
import com.melvilia.develop.utils.http.okhttp.OkRequest

fun mineIndex(params: MutableMap<String, String>, callback: OkHttpCallback) {
    val url = MINE_INDEX
    OkRequest.post(params, url, callback)
}

fun mineBill(params: Map<String, String?>, callback: OkHttpCallback) {
    val url = MINE_BILL
    OkRequest.post(params, url, callback)
}

fun mineOptions(callback: OkHttpCallback) {
    val url = MINE_OPTIONS
    val map: MutableMap<String, String> = LinkedHashMap()
    OkRequest.post(map,url,callback)
}
