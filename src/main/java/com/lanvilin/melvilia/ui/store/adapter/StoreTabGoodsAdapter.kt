/*
 * Binds goods cards: image, name, bean price, cash price and monthly sales. The type passed in
 * picks between two item layouts. A click on the badge is forwarded to the adapter's item-content
 * listener.
 */
package com.lanvilin.melvilia.ui.store.adapter

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.goods.GoodsEntity
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder

class StoreTabGoodsAdapter(val type: Int) : BaseSimpleRecyclerAdapter<GoodsEntity>() {

    override fun getLayoutId(): Int {
        // Type 0 picks the goods-list layout. Any other value picks the favorites layout.
        return if (type == 0) R.layout.lay_item_goods_list else R.layout.lay_item_goods_favorite_list
    }

    override fun convert(holder: ViewHolder, t: GoodsEntity, position: Int) {
        GlideUtils.loadImage(
            holder.context,
            t.list_image,
            holder.getImageView(R.id.iv_good_icon)
        )
        holder.setText(R.id.tv_good_name,t.name)
        holder.setText(R.id.tv_goods_bean_price,t.integral_price.toString())
        holder.setText(R.id.tv_good_price,"¥${t.sell_price}")
        holder.setText(R.id.tv_good_sales_volume,"月销${t.sell_num}件")
        // Passes the position at bind time to onItemContentClickListener when the badge is tapped.
        holder.setOnClickListener(R.id.iv_goods_badge, holder.adapterPosition, onItemContentClickListener)
    }
}
