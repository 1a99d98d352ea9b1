/*
 * Each row of lay_item_option shows only the entry's title. The id is not bound here, and the
 * adapter sets no click handling.
 */
package com.lanvilin.melvilia.ui.mine.adapter

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.common.OptionEntity
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder

/**
 * 关于我们的选项列表
 */
class OptionAdapter : BaseSimpleRecyclerAdapter<OptionEntity>() {
    override fun getLayoutId(): Int {
        return R.layout.lay_item_option
    }

    override fun convert(holder: ViewHolder, t: OptionEntity, position: Int) {
        holder.setText(R.id.tv_option_title, t.title)
    }
}
