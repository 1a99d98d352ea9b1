@file:JvmName("RechargeAdapterKt")

package com.lanvilin.melvilia.ui.mine.adapter

import java.text.DecimalFormat

/**
 * Whole values drop the decimal (6.0 -> "6"); others keep up to two places (6.456 -> "6.46").
 */
fun getAmountString(tar: Float): String {
    if (tar % 1 == 0f){
        return tar.toInt().toString()
    }else{
        val df = DecimalFormat("0.##")
        return df.format(tar)
    }
}

@JvmName("getAmountStringOf") fun Float.getAmountString(): String = getAmountString(this)
