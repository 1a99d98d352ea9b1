/*
 * Blind-box requests cover listing, opening, the trial play and the recycle detail/submit pair,
 * each a single OkRequest.post of the caller's map to a fixed path.
 */
package com.lanvilin.melvilia.api

import com.melvilia.develop.utils.http.okhttp.OkHttpCallback
import com.melvilia.develop.utils.http.okhttp.OkRequest

fun blindBoxList(params: MutableMap<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, BLIND_BOX_LIST, callback)
}


fun getRecoverInfo(params: MutableMap<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, BOX_RECOVER_DETAIL, callback)
}

/**
 * Accepts nullable values, unlike getRecoverInfo, so callers may put keys whose value is null.
 */
fun recoverSubmit(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, BOX_RECOVER_SUBMIT, callback)
}

fun openBlindBox(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, BOX_OPEN_BOX, callback)
}

/**
 * No parameters are sent, but an empty map is still passed to OkRequest.post.
 */
fun tryPlayBlindBox(callback: OkHttpCallback) {
    val map: MutableMap<String, String> = LinkedHashMap()
    OkRequest.post(map, BOX_TRY_PLAY, callback)
}
