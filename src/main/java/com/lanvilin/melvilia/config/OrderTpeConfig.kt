package com.lanvilin.melvilia.config

/**
 * 订单付款方式
 */
const val ORDER_PAYMENT_UNDEFINE = 0 //未定义
/**
 * Payment values and the order type values below both use 1 to 5, so a bare number does not tell
 * which set it belongs to.
 */
const val ORDER_PAYMENT_ALIPAY = 1 //支付宝
const val ORDER_PAYMENT_WX_PAY = 2 //微信商户
const val ORDER_PAYMENT_YINLIAN = 3 //银联支付
const val ORDER_PAYMENT_BEAN = 4 //豆
const val ORDER_PAYMENT_COIN = 5 //逗币

/**
 * 下单类型
 */
const val ORDER_TYPE_CASH_COMMODITY = 1 //现金商品
const val ORDER_TYPE_BLIND_BOX = 2 //盲盒商品
const val ORDER_TYPE_BUY_COIN = 3 //购买逗币
const val ORDER_TYPE_PAY_FREIGHT = 4 //支付运费
const val ORDER_TYPE_BEAN_COMMODITY = 5 //豆商品
