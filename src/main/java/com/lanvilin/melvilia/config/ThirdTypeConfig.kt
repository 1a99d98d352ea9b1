package com.lanvilin.melvilia.config

/**
 * 第三方关键字
 */
const val APP_SCHEME = "dcmh://"
/**
 * APP_SCHEME already ends with "://"; append host and path directly.
 */
const val APP_ACTIVITY = "activity"
const val APP_THIRD_SDK = "thirdsdk"
const val AD_TYPE = "ad_type"
