/*
 * Android request codes (passed to startActivityForResult) and result codes (returned via
 * setResult) for address, payment and coupon screens, plus source-page and success-page type
 * flags. Request and result codes are compared separately, so reusing a number across the two
 * groups does not clash.
 */
package com.lanvilin.melvilia.config

/**
 * 请求码
 */
const val SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE = 1
const val EDIT_SHIPPING_ADDRESS_REQUEST_CODE = 3
const val PAY_REQUEST_ACTIVITY = 1000
const val PAY_SELECT_COUPON_QUEST_CODE = 1002

/**
 * 结果码
 */
const val SELECTOR_SHIPPING_ADDRESS_RESULT_CODE = 2
const val EDIT_SHIPPING_ADDRESS_RESULT_CODE = 4
const val DELETE_SHIPPING_ADDRESS_RESULT_CODE = 3
const val PAY_SUCCESS_FINISH_ACTIVITY = 1001
const val PAY_SELECT_COUPON_RESULT_CODE = 1002

const val ADDRESS_PAGE_FROM_MINE_TAB = 1
const val ADDRESS_PAGE_FROM_ORDER_CONFIRMATION = 2

const val SUCCESS_PAGE_TYPE_OPEN = 1
const val SUCCESS_PAGE_TYPE_BUY = 2
