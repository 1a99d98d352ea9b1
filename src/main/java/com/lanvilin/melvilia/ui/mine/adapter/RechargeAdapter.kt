/*
 * Binds recharge options into rows whose check flag highlights the selected one. It also defines
 * the amount formatter that the other adapters use.
 */
package com.lanvilin.melvilia.ui.mine.adapter

import android.graphics.Color
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.mine.RechargeModeEntity
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder
import java.text.DecimalFormat

class RechargeAdapter : BaseSimpleRecyclerAdapter<RechargeModeEntity>() {

    override fun getLayoutId() = R.layout.lay_item_recharge_list

    override fun convert(holder: ViewHolder, t: RechargeModeEntity, position: Int) {
        // The discount badge shows only for a positive discount.
        holder.setVisible(R.id.tv_sale_amount, t.discount > 0)
        holder.setVisible(R.id.view_bg2, t.check)
        holder.setText(R.id.tv_bean_amount,getAmountString(t.coin)+"彩币")
        holder.setTextColor(R.id.tv_bean_amount, Color.parseColor(if (t.check) "#EC5B3C" else "#333333"))
        holder.setText(R.id.tv_money_amount, "¥${getAmountString(t.cash)}")
        holder.setTextColor(R.id.tv_money_amount, Color.parseColor(if (t.check) "#EC5B3C" else "#666666"))
        holder.setText(R.id.tv_sale_amount, "优惠${getAmountString(t.discount)}元")
    }

}

/**
 * Whole values drop the decimal part (10f gives "10"); other values keep up to two decimals (12.5f
 * gives "12.5").
 */
fun getAmountString(tar: Float): String {
    if (tar % 1 == 0f){
        return tar.toInt().toString()
    }else{
        val df = DecimalFormat("0.##")
        return df.format(tar)
    }
}

/**
 * The JvmName keeps this extension from clashing on the JVM with the top-level function of the
 * same name and parameter.
 */
@JvmName("getAmountStringOf") fun Float.getAmountString(): String = getAmountString(this)
