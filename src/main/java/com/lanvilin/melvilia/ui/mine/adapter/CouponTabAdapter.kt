/*
 * Binds coupons into list rows that can expand. The adapter's type is the status of the whole list
 * and is compared with the STATUS constants, while each coupon's own type picks its gradient,
 * value color and label through the companion helpers. Status decides whether the invalid overlay
 * or the use button shows. The rule text's open state is kept on the entity, so a recycled row
 * comes back in the same state.
 */
package com.lanvilin.melvilia.ui.mine.adapter

import android.graphics.Color
import android.view.View
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.mine.CouponEntity
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder
import com.hjq.shape.view.ShapeTextView

class CouponTabAdapter(var type: Int) : BaseSimpleRecyclerAdapter<CouponEntity>() {

    override fun getLayoutId() = R.layout.lay_item_coupon_new

    companion object {
        //未过期代金券
        const val STATUS_NEW = 1

        //即将到期代金券
        const val STATUS_DEADLINE = 2

        //已过期代金券
        const val STATUS_EXPIRE = 3

        //已使用代金券
        const val STATUS_USED = 4
        /**
         * Returns a two-color gradient for a coupon kind: kinds 1 and 2 each have their own pair,
         * and any other value shares the third pair.
         */
        fun viewBackgroundColors(type: Int): IntArray {
            return when (type) {
                1 -> {
                    intArrayOf(Color.parseColor("#FAAB8C"), Color.parseColor("#F7627F"))
                }
                2 -> {
                    intArrayOf(Color.parseColor("#EA95FF"), Color.parseColor("#8164EB"))
                }
                else -> {
                    intArrayOf(Color.parseColor("#70DBFF"), Color.parseColor("#5D92DB"))
                }
            }
        }
        /**
         * Kind 1 gets its own color; 2, 3, 4 and any unknown value all return the same second
         * color.
         */
        fun valueTextColor(type: Int):Int {
            return when (type) {
                                1 -> {
                    Color.parseColor("#FF3B65")
                }
                2,3,4 -> {
                    Color.parseColor("#8465EB")
                }
                else -> {
                    Color.parseColor("#8465EB")
                }
            }
        }
        /**
         * Kinds 1 and 2 get their own labels; any other value falls back to the third label.
         */
        fun couponName(type: Int):String{
            return when (type) {
                1 -> {
                    "通用" }
                2 -> {
                    "盲盒"
                }
                else -> {
                    "商城"
                }
            }
        }
    }

    override fun convert(holder: ViewHolder, t: CouponEntity, position: Int) {
        // Statuses above STATUS_DEADLINE (expired, used) show the invalid overlay and hide
        // tv_sure; new and near-deadline lists show the reverse.
        holder.setVisible(R.id.view_holder1, type > STATUS_DEADLINE)
        holder.setVisible(R.id.iv_invalid_type, type > STATUS_DEADLINE)
        holder.setVisible(R.id.tv_sure, type <= STATUS_DEADLINE)
        val tvType = holder.getView<ShapeTextView>(R.id.tv_coupon_type)
        val shapeDrawableBuilder = tvType.shapeDrawableBuilder
        // Colors come from the coupon's kind, not from the list status.
        shapeDrawableBuilder.setGradientColors(viewBackgroundColors(t.type))
        tvType.text = couponName(t.type)+"券"
        // intoBackground applies the builder's new gradient to the view.
        tvType.shapeDrawableBuilder.intoBackground()
        val tvSure = holder.getView<ShapeTextView>(R.id.tv_sure)
        tvSure.shapeDrawableBuilder.setGradientColors(viewBackgroundColors(t.type))
        tvSure.shapeDrawableBuilder.intoBackground()
        holder.setTextColor(R.id.tv_coupon_value_unit, valueTextColor(t.type))
        holder.setTextColor(R.id.tv_coupon_value, valueTextColor(t.type))
        holder.setTextColor(R.id.tv_coupon_limit, valueTextColor(t.type))
        holder.setText(R.id.tv_coupon_name, t.title)
        holder.setText(R.id.tv_coupon_value, getAmountString(t.money))
        // For example, money_limit 100f renders as "满100元可用", and 99.5f as "满99.5元可用".
        holder.setText(R.id.tv_coupon_limit, "满${getAmountString(t.money_limit)}元可用")
        holder.setText(R.id.tv_coupon_deadline, "${t.end}到期")
        holder.setText(R.id.tv_rule_detail, t.introl)
        // Visibility and arrow are restored from t.isOpen on every bind, so the toggle survives
        // view recycling.
        holder.setVisible(R.id.tv_rule_detail, t.isOpen)
        holder.setImageResource(
            R.id.iv_rule_tip,
            if (t.isOpen) R.drawable.icon_coupon_up else R.drawable.icon_coupon_down
        )
        // Only the invalid statuses reach here: STATUS_USED shows the used badge, and
        // STATUS_EXPIRE shows the expired one.
        if (type > STATUS_DEADLINE) {
            holder.setImageResource(
                R.id.iv_invalid_type,
                if (type == STATUS_USED) R.drawable.icon_coupon_used else R.drawable.icon_coupon_expire
            )
        }
        // Flips the entity's isOpen and updates this row's views directly, without notifying the
        // adapter.
        holder.setOnClickListener(R.id.tv_user_rule) {
            holder.getView<View>(R.id.tv_rule_detail).also {
                t.isOpen = !t.isOpen
                it.visibility = if (t.isOpen) View.VISIBLE else View.GONE
            }
            holder.setImageResource(
                R.id.iv_rule_tip,
                if (t.isOpen) R.drawable.icon_coupon_up else R.drawable.icon_coupon_down
            )
        }
        // The use button reports its row position to the shared content click listener.
        holder.setOnClickListener(R.id.tv_sure, position, onItemContentClickListener)
    }
}
