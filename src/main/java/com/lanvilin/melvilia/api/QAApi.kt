/*
 * Help-content requests: qaList fetches the question list with no parameters, and configWd posts
 * the caller's map to the configwd content path.
 */
package com.lanvilin.melvilia.api

import com.melvilia.develop.utils.http.okhttp.OkHttpCallback
import com.melvilia.develop.utils.http.okhttp.OkRequest

fun qaList(callback: OkHttpCallback) {
    val map: MutableMap<String, String> = LinkedHashMap()
    OkRequest.post(map, QA_LIST, callback)
}

fun configWd(params: MutableMap<String, String>, callback: OkHttpCallback) {
    val url = CONFIG_WD
    OkRequest.post(params,url,callback)
}
