/*
 * Binds wallet bill entries into list rows, where the adapter-wide type picks both the row layout
 * and the icon shared by every row.
 */
package com.lanvilin.melvilia.ui.mine.adapter

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.wallet.BillItemEntity
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder

class BillTabAdapter(var type: Int?) : BaseSimpleRecyclerAdapter<BillItemEntity>() {
    /**
     * Only type 3 uses the caidou layout; null and every other value fall back to the money
     * layout.
     */
    override fun getLayoutId() = if (type == null || type != 3) R.layout.lay_item_bill_money else R.layout.lay_item_bill_caidou

    override fun convert(holder: ViewHolder, t: BillItemEntity, position: Int) {
        holder.setText(R.id.item_time, t.time)
        holder.setText(R.id.item_name, t.title)
        holder.setText(R.id.item_amount, t.num)
        // Type 1 maps to the cash icon and type 2 to the coin icon; null, 3 and any other value
        // get the bean icon.
        val iResourceId =  when {
            type == null || type != 1 -> {
                if (type == null || type != 2) {
                    R.drawable.icon_bill_bean
                } else {
                    R.drawable.icon_bill_coin
                }
            }
            else -> {
                R.drawable.icon_bill_cash
            }
        }
        GlideUtils.loadImage(holder.context, iResourceId, holder.getImageView(R.id.item_icon))
    }

}
