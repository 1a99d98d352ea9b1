/*
 * Account requests cover login or token renewal, sending a verification code, binding a mobile
 * number and daily sign-in, each as one post of a map to its path.
 */
package com.lanvilin.melvilia.api

import com.melvilia.develop.utils.http.okhttp.OkHttpCallback
import com.melvilia.develop.utils.http.okhttp.OkRequest

/**
 * [userLogin] 用户登录相关
 * @param type 登陆类型， 0=正常登录， 其他值=过期使用
 *
 */
fun userLogin(
    type: Int,
    params: MutableMap<String, String>,
    callback: OkHttpCallback
) {
    // Only 0 uses the normal login path; any other type, e.g. 1, posts to ACCOUNT_EXPIRE_TOKEN
    // exactly as expireToken does.
    if (type == 0) {
        val url = ACCOUNT_USER_LOGIN
        OkRequest.post(params, url, callback)
    } else {
        val url = ACCOUNT_EXPIRE_TOKEN
        OkRequest.post(params, url, callback)

    }
}

fun requestVerCode(
    params: MutableMap<String, String>,
    callback: OkHttpCallback
) {
    val url = ACCOUNT_SEND_CODE
    OkRequest.post(params, url, callback)
}

fun requestBindMobile(
    params: MutableMap<String, String>,
    callback: OkHttpCallback
) {
    val url = ACCOUNT_BIND_MOBILE
    OkRequest.post(params, url, callback)
}

/**
 * Sign-in sends no parameters, only an empty map.
 */
fun userSign(callback: OkHttpCallback) {
    val map: MutableMap<String, String> = LinkedHashMap()
    val url= USER_SIGN
    OkRequest.post(map,url,callback)
}

fun expireToken(params: MutableMap<String, String>, callback: OkHttpCallback) {
    val url = ACCOUNT_EXPIRE_TOKEN
    OkRequest.post(params, url, callback)
}
