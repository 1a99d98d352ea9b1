package com.melvilia.develop.entity

import android.widget.ImageView
import android.widget.TextView

/**
 * 首页底部 tab 的 View（图标 + 名称）
 */
class TabHolder {
    lateinit var tabIconIv: ImageView
    lateinit var tabNameTv: TextView
}
