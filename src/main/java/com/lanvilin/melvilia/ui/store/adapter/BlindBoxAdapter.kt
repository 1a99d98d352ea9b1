/*
 * Binds each blind box row: its name, its first label, its outline, its price range, its purchase
 * price and its icon. It also fills an inner four-column grid with the box's goods images. That
 * grid is fed by a new BlindBoxImageAdapter on each bind, which shows at most four images.
 */
package com.lanvilin.melvilia.ui.store.adapter

import androidx.recyclerview.widget.RecyclerView
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.blind_box.BlindBoxEntity
import com.lanvilin.melvilia.entity.blind_box.Good
import com.lanvilin.melvilia.ui.mine.adapter.getAmountString
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.ViewHolder

class BlindBoxAdapter : BaseSimpleRecyclerAdapter<BlindBoxEntity>() {

    override fun convert(holder: ViewHolder, t: BlindBoxEntity, position: Int) {
        holder.setText(R.id.tv_blind_name, t.name)
        // Only the first label is shown. With no labels, tv_labels is hidden.
        holder.setVisible(R.id.tv_labels, t.labels.isNotEmpty())
        if (t.labels.isNotEmpty()) {
            holder.setText(R.id.tv_labels, t.labels[0])
        }
        holder.setText(R.id.tv_blind_outline, t.outline)
        // Joins the formatted minimum and maximum prices with "~" and appends the currency unit.
        // For example, the text has the form "<min>~<max>元".
        holder.setText(R.id.tv_price_sale, "${getAmountString(t.min_price)}~${getAmountString(t.max_price)}元")
        holder.setText(R.id.tv_buy, "¥${getAmountString(t.price)}")
        GlideUtils.loadImage(holder.context, t.icon, holder.getImageView(R.id.iv_blind_box_icon))
        val recyclerView = holder.getView(R.id.recycler_view) as RecyclerView
        // The row view is recycled, so the inner grid is set up only the first time. Later binds
        // keep the existing layout manager.
        if (recyclerView.layoutManager == null) {
            RecyclerViewUtils.setGridLayoutManager(recyclerView, 4, 6f, false)
        }
        // The inner adapter is rebuilt on each bind and holds this box's own goods list.
        val adapter = BlindBoxImageAdapter()
        adapter.datas = t.goods
        recyclerView.adapter = adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.lay_item_blind_box_list
    }

    class BlindBoxImageAdapter : BaseSimpleRecyclerAdapter<Good>() {
        override fun getItemCount(): Int {
            // Caps the count at four to fill one row of the four-column grid. Six goods show 4
            // images. Two goods show 2.
            return 4.coerceAtMost(datas.size)
        }

        override fun getLayoutId(): Int {
            return R.layout.lay_item_bill_info_image
        }

        override fun convert(holder: ViewHolder, t: Good, position: Int) {
            GlideUtils.loadImage(holder.context, t.list_image, holder.getImageView(R.id.iv_blind_icon))
        }

    }
}
