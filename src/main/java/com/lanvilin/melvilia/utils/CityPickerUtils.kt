/*
 * Returns the picker to the caller to show. Each selection replaces the TextView text; for
 * example, 广东, 深圳, 南山 gives "广东 深圳 南山 " with its trailing space.
 */
package com.lanvilin.melvilia.utils

import android.app.Activity
import android.widget.TextView
import com.lljjcoder.citypickerview.widget.CityPicker

/**
 * 省市区选择, 选中后写入 tv ("省 市 区 "): 保存时与详细地址直接相连, 编辑时按空格拆回地区与详细地址
 */
fun initCityPicker(activity: Activity, tv: TextView): CityPicker {
    val cityPicker = CityPicker(activity)
    cityPicker.setOnCityItemClickListener(object : CityPicker.OnCityItemClickListener {
        override fun onSelected(province: String, city: String, district: String) {
            tv.text = "$province $city $district "
        }
    })
    return cityPicker
}
