/*
 * Binds cabinet blind-box items into status rows, picking one of two layouts and setting the
 * status text, its color and an action button from the item's numeric status. `convert` fills the
 * common fields, resets the button, then branches on `status`. An express number, when present,
 * overrides the status text and color set by that branch.
 */
package com.lanvilin.melvilia.ui.blindbox.adapter

import com.blankj.utilcode.util.StringUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.box_cient.CabinetBlindBoxBean
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder

class BlindBoxStatusThreeAdapter(private val statusType: Int) :
    BaseSimpleRecyclerAdapter<CabinetBlindBoxBean>() {

    override fun getLayoutId(): Int {
        return R.layout.item_blind_box_status_two_layout
    }

    /**
     * Returns a layout resource id as the view type: status 9 or 10 gets the three-layout row, and
     * every other status gets the default layout.
     */
    override fun getItemViewType(position: Int): Int {
        val blindBoxBean = datas[position]
        if (blindBoxBean.status == 10 || blindBoxBean.status == 9) {
            return R.layout.item_blind_box_status_three_layout
        }
        return layoutId
    }

    override fun convert(holder: ViewHolder, t: CabinetBlindBoxBean, position: Int) {
        GlideUtils.loadImage(holder.context, t.icon, holder.getImageView(R.id.iv_good_icon))
        holder.setText(R.id.tv_good_name, t.name)
        holder.setVisible(R.id.tv_good_spec, true)
        // The spec text is built the same way as in the tab adapter: non-empty color, size and
        // model, each with a trailing space.
        val sb = StringBuilder("")
        sb.append(if (StringUtils.isEmpty(t.attr_conf.color)) "" else t.attr_conf.color + " ")
        sb.append(if (StringUtils.isEmpty(t.attr_conf.size)) "" else t.attr_conf.size + " ")
        sb.append(if (StringUtils.isEmpty(t.attr_conf.model)) "" else t.attr_conf.model + " ")
        holder.setText(R.id.tv_good_spec, sb.toString())

        // The exchange button forwards its tap with the row position, but it is only visible for
        // status 7 and -2.
        holder.setOnClickListener(R.id.tv_stockout_exchange, position, onItemContentClickListener)
        // A recycled row is reset first: the button is hidden and the status text is the item's
        // label unless a branch below shows otherwise.
        holder.setVisible(R.id.tv_stockout_exchange, false)
        holder.setText(R.id.tv_status, t.status_label)
        when (t.status) {
            7 -> {
                // Status 7 shows a refund label when `good_type` is 3 and a stock-out exchange
                // label otherwise, with the status in `color_f63`.
                if(t.good_type==3){
                    holder.setText(R.id.tv_stockout_exchange, "立即退款")
                }else{
                    holder.setText(R.id.tv_stockout_exchange, "缺货兑换")
                }
                holder.setVisible(R.id.tv_stockout_exchange, true)
                holder.setText(R.id.tv_status, t.status_label)
                holder.setTextColorRes(R.id.tv_status, R.color.color_f63)
            }
            8 -> {
                // Status 8 replaces the spec text rather than the status text.
                holder.setText(R.id.tv_good_spec, "缺货 已换货")
            }
            9, 10 -> {
                holder.setText(R.id.tv_status, t.status_label)
            }
            5 -> {
                // Status 5 shows the completed text only when there is no spec string; otherwise
                // the status text is blanked.
                if (StringUtils.isEmpty(sb.toString())) {
                    holder.setText(R.id.tv_status, "已完成")
                } else {
                    holder.setText(R.id.tv_status, "")
                }

            }
            -2 -> {
                holder.setText(R.id.tv_stockout_exchange, "退款中")
                holder.setVisible(R.id.tv_stockout_exchange, true)
                holder.setText(R.id.tv_status, t.status_label)
                holder.setTextColorRes(R.id.tv_status, R.color.color_f63)
            }
            else -> {
                holder.setVisible(R.id.tv_stockout_exchange, false)
                holder.setText(R.id.tv_status, t.status_label)
            }
        }

        // A non-empty express number shows the copy button and replaces the status text and color,
        // so it wins over every status branch above, including status 5's blank text.
        if (!StringUtils.isEmpty(t.express_no)) {
            holder.setVisible(R.id.tv_copy, true)
            holder.setText(R.id.tv_status, "单号：" + t.express_no)
            holder.setOnClickListener(R.id.tv_copy, position, mOnItemContentClickListener)
            holder.setTextColorRes(R.id.tv_status, R.color.color_status_complete)
        } else {
            holder.setVisible(R.id.tv_copy, false)
            // With no express number, status -2 and 7 keep the `color_f63` set in their branches,
            // and all other statuses get `color_f69`.
            if (t.status != -2 && t.status != 7) {
                holder.setTextColorRes(R.id.tv_status, R.color.color_f69)
            }

        }
    }
}
