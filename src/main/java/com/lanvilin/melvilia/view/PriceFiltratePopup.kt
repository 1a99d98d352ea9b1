/*
 * Drop-down list of price filter entries, shown under targetView as soon as the popup is
 * constructed, because init calls initView, which ends with showAsDropDown. The layout's root is
 * used directly as the content, backed by a PriceFiltrateAdapter over priceList. A row tap
 * dismisses the popup and passes the holder and position on to the caller's listener.
 */
package com.lanvilin.melvilia.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.goods.PriceFiltrateEntity
import com.lanvilin.melvilia.ui.store.adapter.PriceFiltrateAdapter
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils

class PriceFiltratePopup(
    private val mContext: Context, private val priceList: MutableList<PriceFiltrateEntity>,
    private val targetView: View, private val listener: BaseSimpleRecyclerAdapter.OnItemClickListener
) : PopupWindow() {

    init {
        initView()
    }

    private fun initView() {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.lay_popup_price_flitrate, null)
        contentView.apply {
            // The cast requires the inflated layout's root to be a RecyclerView; any other root
            // throws ClassCastException.
            val recyclerView = this as RecyclerView
            setContentView(recyclerView)
            RecyclerViewUtils.setRecyclerViewDivider(recyclerView)
            PriceFiltrateAdapter().apply {
                setDatas(priceList)
                recyclerView.adapter = this
                // The popup is dismissed before the caller is notified of the tapped row.
                setOnItemClickListener { holder, position ->
                    dismiss()
                    listener.onItemClick(holder, position)
                }
            }
        }

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        //获取焦点
        isFocusable = true
        //关闭裁剪，允许超出屏幕边界
        isClippingEnabled = false

        //点击外部消失
        this.isOutsideTouchable = true
        //透明背景
        this.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        // Since showing happens during construction, size, focus and background must already be
        // set by this point, so this call stays last.
        showAsDropDown(targetView)
    }

}
