/*
 * Address requests: each function picks a relative endpoint path from HttpUrl.kt and posts a
 * string map to it through OkRequest.post, leaving the response to the caller's callback.
 */
package com.lanvilin.melvilia.api

import com.melvilia.develop.utils.http.okhttp.OkHttpCallback
import com.melvilia.develop.utils.http.okhttp.OkRequest

fun addressList(callback: OkHttpCallback) {
    val map: MutableMap<String, String> = LinkedHashMap()
    val url = ADDRESS_ADDRESS_LIST
    OkRequest.post(map, url, callback)
}

/**
 * @param operateType
 * 0添加   1 编辑地址
 */
fun addAndEditAddress(
    operateType: Int, params: MutableMap<String, String>,
    callback: OkHttpCallback
) {
    // Only 0 selects the add endpoint; every other value, not just 1, posts to the edit endpoint.
    val url = if (operateType == 0) {
        ADDRESS_ADD_ADDRESS
    } else {
        ADDRESS_EDIT_ADDRESS
    }
    OkRequest.post(params, url, callback)
}

fun operateAddress(
    id: Int, type: Int,
    callback: OkHttpCallback
) {
    // Only type 1 sets the default address; any other value, including 0, posts the id to the
    // delete endpoint.
    val url = if (type == 1) {
        ADDRESS_ADDRESS_DEFAULT
    } else {
        ADDRESS_ADDRESS_DELETE
    }
    val map: MutableMap<String, String> = LinkedHashMap()
    map["id"] = id.toString()
    OkRequest.post(map, url, callback)
}
