/*
 * Points-store requests: banner and category lookups send an empty map, while the listing, search,
 * favourites, attribute and payment calls forward the caller's map unchanged to their path through
 * OkRequest.post.
 */
package com.lanvilin.melvilia.api

import com.melvilia.develop.utils.http.okhttp.OkHttpCallback
import com.melvilia.develop.utils.http.okhttp.OkRequest

fun storeBannerIndex(callback: OkHttpCallback) {
    val url= STORE_PAGE_BANNER
    val map: MutableMap<String, String> = LinkedHashMap()

    OkRequest.post(map, url, callback)
}

fun goodsCategoryIndex(callback: OkHttpCallback) {
    val map: MutableMap<String, String> = LinkedHashMap()
    val url= STORE_GOODS_CATEGORY
    OkRequest.post(map, url, callback)
}

/**
 * Takes nullable values, unlike the other store calls, which require MutableMap<String, String>.
 */
fun goodsList(params: Map<String, String?>, callback: OkHttpCallback) {
    val url=STORE_CATEGORY_GOODS_LIST
    OkRequest.post(params,url, callback)
}

fun collectGoodsList(params: MutableMap<String, String>, callback: OkHttpCallback) {
    val url= STORE_COLLECT_GOODS_LIST
    OkRequest.post(params,url,callback)
}

fun delCollectGoods(params: MutableMap<String, String>, callback: OkHttpCallback) {
    val url= STORE_DEL_COLLECT_GOODS
    OkRequest.post(params,url,callback)
}

fun searchGoodsList(params: MutableMap<String, String>, callback: OkHttpCallback) {
    val url = STORE_SEARCH_GOODS_LIST
    OkRequest.post(params,url,callback)
}

/**
 * Posts to STORE_GOODS_PAY, the store payment path, not a separate order-info endpoint.
 */
fun getGoodsOrderInfo(params: MutableMap<String, String>, callback: OkHttpCallback) {
    val url = STORE_GOODS_PAY
    OkRequest.post(params,url,callback)
}

/**
 * getGoodsAttr reads attribute settings from get_attr_conf; setGoodsAttr below writes them through
 * set_attr_conf.
 */
fun getGoodsAttr(params: MutableMap<String, String>, callback: OkHttpCallback) {
    val url = STORE_QUERY_GOODS_ATTR
    OkRequest.post(params,url,callback)
}

fun setGoodsAttr(params: MutableMap<String, String>,callback: OkHttpCallback) {
    val url = STORE_SET_GOODS_ATTR
    OkRequest.post(params, url, callback)
}
