/*
 * Binds each price filter option by showing its name in the lay_item_price_filtrate item layout.
 */
package com.lanvilin.melvilia.ui.store.adapter

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.goods.PriceFiltrateEntity
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder

class PriceFiltrateAdapter : BaseSimpleRecyclerAdapter<PriceFiltrateEntity>() {

    override fun convert(holder: ViewHolder, t: PriceFiltrateEntity, position: Int) {
        holder.setText(R.id.tv_price_sale,t.name)
    }

    override fun getLayoutId(): Int {
        return R.layout.lay_item_price_filtrate
    }
}
