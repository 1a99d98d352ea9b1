/*
 * Coupon requests: couponList posts to the member coupon path and validCouponList to the
 * usable-coupon path, passing the caller's map unchanged.
 */
package com.lanvilin.melvilia.api

import com.melvilia.develop.utils.http.okhttp.OkHttpCallback
import com.melvilia.develop.utils.http.okhttp.OkRequest

fun couponList(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, COUPON_LIST, callback)
}

fun validCouponList(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, COUPON_VALID, callback)
}
