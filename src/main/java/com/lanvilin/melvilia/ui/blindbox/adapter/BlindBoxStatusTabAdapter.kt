/*
 * Binds cabinet blind-box items into selectable rows whose fields depend on the tab `type` passed
 * to the constructor. On the wait-open tab a row shows a quantity and hides the exchange price. On
 * other tabs it shows the price. On the wait-claim tab a spec label is also built from the item's
 * color, size and model. Taps on the spec label and the tip label go to the adapter's content
 * click listener with the row position.
 */
package com.lanvilin.melvilia.ui.blindbox.adapter

import com.blankj.utilcode.util.StringUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.config.CABINET_TAB_WAIT_CLAIM
import com.lanvilin.melvilia.config.CABINET_TAB_WAIT_OPEN
import com.lanvilin.melvilia.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.melvilia.ui.mine.adapter.getAmountString
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder

class BlindBoxStatusTabAdapter(val type: Int) :
    BaseSimpleRecyclerAdapter<CabinetBlindBoxBean>() {

    override fun getLayoutId(): Int {
        return R.layout.lay_item_blind_box_status
    }

    override fun convert(holder: ViewHolder, t: CabinetBlindBoxBean, position: Int) {
        // The check icon follows the item's `selsctor` flag, so selection state lives in the bean
        // and is redrawn on each bind.
        holder.getImageView(R.id.iv_selector).setImageResource(if (t.selsctor) R.drawable.icon_option_selected else R.drawable.icon_option_select_nor)
        GlideUtils.loadImage(holder.context, t.icon, holder.getImageView(R.id.iv_good_icon))
        holder.setText(R.id.tv_good_name, t.name)
        // The price and its tip hide only on the wait-open tab, where the quantity text is filled
        // instead.
        holder.setVisible(R.id.tv_good_price, type != CABINET_TAB_WAIT_OPEN)
        holder.setVisible(R.id.tv_good_price_tip, type != CABINET_TAB_WAIT_OPEN)
        holder.setText(
            R.id.tv_good_price,
            "可兑换： " + getAmountString(t.exchange_bean)
        )
        if (type == CABINET_TAB_WAIT_OPEN) {
            holder.setText(R.id.tv_amount, "数量： " + t.nums)
        }

        holder.setVisible(
            R.id.tv_goods_attr,
            t.show_sel_specs == 1 && !t.isTip
        )
        holder.setOnClickListener(R.id.tv_goods_attr, position, onItemContentClickListener)
        holder.setOnClickListener(R.id.tv_goods_attr_tip, position, onItemContentClickListener)
        if (type == CABINET_TAB_WAIT_CLAIM) {
            // Non-empty parts are joined, each followed by a space, so color "red", empty size and
            // model "X" give "red X ".
            val sb = StringBuilder("")
            sb.append(if (StringUtils.isEmpty(t.attr_conf.color)) "" else t.attr_conf.color + " ")
            sb.append(if (StringUtils.isEmpty(t.attr_conf.size)) "" else t.attr_conf.size + " ")
            sb.append(if (StringUtils.isEmpty(t.attr_conf.model)) "" else t.attr_conf.model + " ")

            // The placeholder prompt shows when the user has not picked specs (`user_sel_specs` is
            // 0) or all three parts are empty.
            holder.setText(
                R.id.tv_goods_attr,
                if (t.user_sel_specs == 0 || StringUtils.isEmpty(sb.toString())) "请选择商品规格" else sb.toString()
            )
        }
        holder.setVisible(R.id.tv_goods_attr_tip, t.isTip)
    }
}
