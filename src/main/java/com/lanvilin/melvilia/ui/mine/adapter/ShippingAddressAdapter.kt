/*
 * Binds saved shipping addresses into rows. It marks the default one and sends every row action,
 * with its position, to the adapter's content click listener.
 */
package com.lanvilin.melvilia.ui.mine.adapter

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.AddressEntity
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder

class ShippingAddressAdapter : BaseSimpleRecyclerAdapter<AddressEntity>() {
    override fun getLayoutId(): Int {
        return R.layout.lay_item_shipping_address
    }

    override fun convert(holder: ViewHolder, t: AddressEntity, position: Int) {
        // Only is_default == 1 counts as default; any other value shows the "set default" action
        // and the unselected icon.
        val isDefault = t.is_default == 1
        holder.setVisible(R.id.tv_address_default, isDefault)
        holder.setVisible(R.id.tv_set_default, !isDefault)
        val imageView = holder.getImageView(R.id.iv_selector)
        imageView.setImageResource(if (isDefault) R.drawable.icon_option_selected else R.drawable.icon_option_select_nor)
        holder.setText(R.id.tv_address_user_name, t.user_name)
        holder.setText(R.id.tv_address_user_phone, t.mobile)
        holder.setText(R.id.tv_address_user_address, t.address)
        // All four targets share one listener and the row position, so the receiver has to tell
        // the clicked view apart.
        holder.setOnClickListener(R.id.tv_set_default, position, onItemContentClickListener)
        holder.setOnClickListener(R.id.tv_delete, position, onItemContentClickListener)
        holder.setOnClickListener(R.id.iv_edit_address, position, onItemContentClickListener)
        holder.setOnClickListener(R.id.rl_root_view, position, onItemContentClickListener)
    }
}
