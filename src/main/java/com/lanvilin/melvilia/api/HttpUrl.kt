/*
 * Builds request and H5 page URLs and holds the relative endpoint paths the api functions post to.
 * getUrlWithHost prefixes a host unless the path is already absolute, getUrlWithMap appends a
 * percent-encoded query string, and getUrlWithParams uses it to attach the stored access token.
 * H5_* constants are page routes; the rest are API paths relative to a host.
 */
package com.lanvilin.melvilia.api

import android.net.Uri
import android.text.TextUtils
import com.lanvilin.melvilia.entity.user.UserInfo

/**
 * 拼接接口地址,已是完整http(s)地址时直接返回
 */
fun getUrlWithHost(partUrl: String): String {
    // http api special type
    // 特殊类型的api
    if (!TextUtils.isEmpty(partUrl) && (partUrl.startsWith("http://") || partUrl.startsWith("https://"))) {
        // Absolute URLs pass through unchanged; the prefix check is case-sensitive, so a scheme
        // written in upper case still gets the host prefixed.
        return partUrl
    }

    return getUrlWithHost(HttpHost.HOST, partUrl)
}

fun getUrlWithHost(host: String, partUrl: String): String {
    return host + partUrl
}

fun getUrlWithMap(httpUrl: String, map: Map<String, String>?): String {
    var httpUrl = httpUrl
    if (!(httpUrl.endsWith("/") || httpUrl.endsWith("#/"))) {
        val sb = StringBuilder(httpUrl)
        // '?' starts a new query; '&' extends an existing one unless the URL already ends with
        // '&'.
        if (!httpUrl.contains("?")) {
            sb.append("?")
        } else {
            if (!httpUrl.endsWith("&")) {
                sb.append("&")
            }
        }

        if (map != null && !map.isEmpty()) {
            val keys = map.keys
            for (key in keys) {
                val value = map[key]
                // Entries with an empty key or a null value are skipped; the rest are encoded with
                // Uri.encode and each followed by '&', so "a b" becomes a%20b.
                if (!TextUtils.isEmpty(key) && value != null) {
                    sb.append(Uri.encode(key, "UTF-8")).append("=")
                        .append(Uri.encode(value, "UTF-8")).append("&")
                }
            }
        }

        // 移除最后的&或?
        if (sb[sb.length - 1] == '&') {
            sb.deleteCharAt(sb.length - 1)
        }
        // Trimming '&' before '?' means an empty map leaves the URL as it was: api/x becomes
        // api/x? and then api/x, a?b=1 becomes a?b=1& and then a?b=1; a URL that already ended in
        // '&' loses that '&'.
        if (sb[sb.length - 1] == '?') {
            sb.deleteCharAt(sb.length - 1)
        }

        httpUrl = sb.toString()
    }

    return httpUrl
}

fun getH5HttpUrl(path: String): String {
    return HttpHost.getH5HttpUrl(path)
}

fun getUrlWithParams(url: String): String {
    val params: MutableMap<String, String> = HashMap()
    // Example: getUrlWithParams("api/x") with token abc returns api/x?token=abc.
    params["token"] = UserInfo.getInstance().accessToken
    return getUrlWithMap(url, params)
}

/**
 * * 接口及H5页面地址
 */

const val HOST_VAL_T = "https://test-api.app.example/"
const val HOST_VAL = "https://api.app.example/"

const val HOST_H5_VAL_T = "https://test-h5.app.example/#/"
/**
 * H5 hosts end with '#/', which getUrlWithMap treats as a bare root and never appends a query to.
 */
const val HOST_H5_VAL = "https://h5.app.example/#/"


/**
 * * isDebug
 * * ====测试环境开关======
 */
const val isDebug = true

/**
 * * [首页]相关
 */

const val H5_URL_HOME = "app"

/**
 * * [盲盒详情]相关
 */
const val H5_URL_BLIND_BOX_DETAIL = "box/info?id="

/**
 * * 开启[组合盲盒]详情地址
 */
const val H5_URL_OPEN_ALL_BOX = "box/combination"

/**
 * * [商城详情]相关
 */
const val H5_URL_GOODS_DETAIL = "shop/info?id="

/**
 * * H5[分享]地址
 */
const val H5_SHARE = "share"

/**
 * * H5[用户协议]地址
 */
const val H5_USER_PROTOCOL_URL = "protocol/user_agreement"

/**
 * * H5[隐私政策]地址
 */
const val H5_PRIVACY_POLICY_URL = "protocol/policy"

/**
 * * H5[付费协议]地址
 */
const val H5_PROTOCOL_PAY_URL = "protocol/pay_agreement"

/**
 * * [配置接口]相关
 */

const val ACCOUNT_EXPIRE_TOKEN = "api/expire_token"

/************************************ 登录相关 */
// 登录
const val ACCOUNT_USER_LOGIN = "api/login"

//发送验证码
const val ACCOUNT_SEND_CODE = "api/send_code"

//绑定手机号
const val ACCOUNT_BIND_MOBILE = "api/bind_m"

//用户签到
const val USER_SIGN = "api/sign_send"


//我的页面相关
const val MINE_INDEX = "api/mine_index"

const val MINE_BILL ="api/mine_credits"

const val MINE_OPTIONS ="api/my_icon"
////////////////////////////////地址相关

//地址列表
const val ADDRESS_ADDRESS_LIST = "api/address_list"

//编辑地址
const val ADDRESS_EDIT_ADDRESS = "api/address_edit"

//添加地址
const val ADDRESS_ADD_ADDRESS = "api/address_add"

//删除地址
const val ADDRESS_ADDRESS_DELETE = "api/address_delete"

//设置默认地址
const val ADDRESS_ADDRESS_DEFAULT = "api/address_default"
/////////////////////////////////////////积分商城相关

//商品分类列表
const val STORE_GOODS_CATEGORY = "api/goods/category"
const val STORE_PAGE_BANNER = "api/goods/banner"
//商品列表
const val STORE_CATEGORY_GOODS_LIST = "api/goods/list"

//已收藏商品列表
const val STORE_COLLECT_GOODS_LIST = "api/collect_list"

//删除已收藏的商品列表
const val STORE_DEL_COLLECT_GOODS = "api/collect_del"

//搜索商品列表
const val STORE_SEARCH_GOODS_LIST = "api/goods/search"

//积分商城支付
const val STORE_GOODS_PAY = "api/goods/pay"

//商品属性查询
const val STORE_QUERY_GOODS_ATTR="api/goods/get_attr_conf"

//设置商品属性
const val STORE_SET_GOODS_ATTR="api/goods/set_attr_conf"
///////////////////////////////充值相关
//充值金币列表
const val RECHARGE_INDEX = "api/order/buy_coin"

//支付获取内容
const val PAY_GET_CONTENT = "api/order/place"

//获取订单详情
const val BOX_GET_QUERY = "api/box/query"

/////////////////////////////////////////////////////// - 优惠券 -
//优惠券列表
const val COUPON_LIST = "api/coupon/member"
//可用优惠券列表
const val COUPON_VALID = "api/coupon/usable"
////////////////////////////////////////////////////// - 盲盒相关 -

//盲盒列表
const val BLIND_BOX_LIST = "api/box/list"

//盲盒回收
const val BOX_RECOVER_SUBMIT = "api/box/recover"
//盲盒回收详情
const val BOX_RECOVER_DETAIL = "api/box/recover_detail"
//开启盲盒
const val BOX_OPEN_BOX = "api/box/open"

const val BOX_TRY_PLAY = "api/box/try_play"

////////////////////////////////////////////////////// - 咨询相关 -

//问题列表
const val QA_LIST = "api/question/list"

//网点资讯列表
const val CONFIG_WD = "api/configwd/content"

////////////////////////////////////////////////////// - 发货柜相关 -
//商品发货商品列表
const val CABINET_GOODS_LIST = "api/box/cabinet"
//发货柜兑换
const val CABINET_GOODS_EXCHANGE = "api/box/exchange"

//兑换详情
const val CABINET_GOODS_EXCHANGE_DETAIL ="api/box/exchange_detail"

//寄售
const val CABINET_BTN_CONSIGNMENT ="api/order/amount"

/**
 * Carries a %s placeholder for the token plus its own query string, so it has to be formatted
 * before use; getUrlWithMap would then append any further parameters with '&'.
 */
const val ONLINE_SERVICE = "api/kefu?token=%s&types=android"
