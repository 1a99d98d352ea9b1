/*
 * Binds the goods lines of a store order: image, name, quantity, price and spec text. orderType
 * decides whether the bean price or the cash price is shown. The other field is always cleared, so
 * a recycled row never keeps a stale price.
 */
package com.lanvilin.melvilia.ui.store.adapter

import com.blankj.utilcode.util.StringUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.config.ORDER_TYPE_BEAN_COMMODITY
import com.lanvilin.melvilia.entity.store.OrderGoodsBean
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder

class StoreOrderGoodsAdapter(private val orderType: Int) : BaseSimpleRecyclerAdapter<OrderGoodsBean>() {

    override fun convert(holder: ViewHolder, t: OrderGoodsBean, position: Int) {
        GlideUtils.loadImage(holder.context, t.list_image, holder.getImageView(R.id.riv_goods_icon))
        holder.setText(R.id.tv_goods_name, t.name)
        holder.setText(R.id.tv_goods_count, "x${t.sell_num}")
        if (orderType == ORDER_TYPE_BEAN_COMMODITY) {
            holder.setText(R.id.tv_goods_bean_price,"彩豆：${t.integral_price}")
            holder.setText(R.id.tv_goods_price, "")
        } else {
            holder.setText(R.id.tv_goods_bean_price,"")
            holder.setText(R.id.tv_goods_price,"¥${t.sell_price}")
        }
        val attrConf = t.attr_conf
        // StringUtils.isEmpty counts null as empty, so a missing attr_conf yields "". Each present
        // attribute adds its value and a space. For example, color "Red", no size and model "X1"
        // give "Red X1 ".
        val color = if (StringUtils.isEmpty(attrConf?.color))  "" else attrConf?.color + " "
        val size = if (StringUtils.isEmpty(attrConf?.size)) "" else attrConf?.size + " "
        val model = if (StringUtils.isEmpty(attrConf?.model)) "" else attrConf?.model + " "
        holder.setText(R.id.tv_goods_spec,color + size + model)
    }

    override fun getLayoutId(): Int {
        return R.layout.lay_item_order_goods_list
    }
}
