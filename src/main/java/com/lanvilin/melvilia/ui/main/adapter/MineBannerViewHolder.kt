/*
 * Binds one banner page. It loads the image and replaces the click listener on every bind, so a
 * recycled page opens the goods of its current data.
 */
package com.lanvilin.melvilia.ui.main.adapter

import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.Holder
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.H5_URL_GOODS_DETAIL
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.entity.store.BannerBean
import com.melvilia.develop.utils.PageJumpUtils
import com.melvilia.develop.utils.glide.GlideUtils

/**
 * 商城轮播图的单页, 点击有商品id的图进入商品详情
 */
class MineBannerViewHolder(itemView: View) : Holder<BannerBean>(itemView) {
    private lateinit var mIvBanner: ImageView

    override fun initView(itemView: View) {
        mIvBanner = itemView.findViewById(R.id.iv_banner)
    }

    override fun updateUI(data: BannerBean) {
        GlideUtils.loadImage(mIvBanner.context, data.image, mIvBanner)
        mIvBanner.setOnClickListener {
            // goods_id 0 means a picture without goods: nothing opens.
            if (data.goods_id > 0) {
                PageJumpUtils.jumpByUrl(it.context, getH5HttpUrl(H5_URL_GOODS_DETAIL) + data.goods_id)
            }
        }
    }
}
