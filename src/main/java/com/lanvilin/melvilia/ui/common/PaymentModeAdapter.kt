/*
 * Binds payment-mode rows with an icon loaded from the entity's `icon`, its name, and a check
 * mark. The check mark is drawn selected or unselected from `check`, and it is loaded through
 * `GlideUtils` with a drawable resource id, so the selection state is read from the entity on each
 * bind.
 */
package com.lanvilin.melvilia.ui.common

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.wallet.PaymentModeEntity
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder

class PaymentModeAdapter : BaseSimpleRecyclerAdapter<PaymentModeEntity>() {
    override fun getLayoutId(): Int {
        return R.layout.lay_item_payment_mode
    }

    override fun convert(holder: ViewHolder, t: PaymentModeEntity, position: Int) {
        GlideUtils.loadImage(holder.context, t.icon, holder.getImageView(R.id.iv_pay_icon))
        GlideUtils.loadImage(
            holder.context,
            if (t.check) R.drawable.icon_option_selected else R.drawable.icon_option_select_nor,
            holder.getImageView(R.id.iv_payment_check)
        )
        holder.setText(R.id.tv_pay_name, t.name)
    }
}
