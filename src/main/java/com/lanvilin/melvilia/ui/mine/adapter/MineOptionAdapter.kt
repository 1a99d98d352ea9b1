/*
 * Each row of lay_item_mine_option shows one MineOptions entry. Glide loads the icon URL into
 * iv_option_icon, the name goes to tv_option_name, and position is not used.
 */
package com.lanvilin.melvilia.ui.mine.adapter

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.MineOptions
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.ViewHolder

/**
 * 我的页面功能入口(图标 + 名称)
 */
class MineOptionAdapter : BaseSimpleRecyclerAdapter<MineOptions>() {
    override fun getLayoutId(): Int {
        return R.layout.lay_item_mine_option
    }

    override fun convert(holder: ViewHolder, t: MineOptions, position: Int) {
        GlideUtils.loadImage(holder.context, t.icon, holder.getImageView(R.id.iv_option_icon))
        holder.setText(R.id.tv_option_name, t.name)
    }
}
