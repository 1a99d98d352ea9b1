package com.lanvilin.melvilia.ui.store

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.api.H5_URL_GOODS_DETAIL
import com.lanvilin.melvilia.api.collectGoodsList
import com.lanvilin.melvilia.api.delCollectGoods
import com.lanvilin.melvilia.entity.common.ComListT
import com.lanvilin.melvilia.entity.goods.GoodsEntity
import com.lanvilin.melvilia.ui.store.adapter.StoreTabGoodsAdapter
import com.melvilia.develop.base.AbsListActivity
import com.melvilia.develop.utils.PageJumpUtils
import com.melvilia.develop.utils.SmartRefreshHelper
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.EmptyViewHelper
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.ViewHolder
import com.google.gson.reflect.TypeToken

/**
 * Paged list of favorited goods. Tapping an item's content view removes it from favorites, and
 * tapping the item opens its detail page.
 */
class MyFavoriteActivity : AbsListActivity<GoodsEntity>() {

    override fun title() = "我的收藏"

    override fun initAdapter(): BaseSimpleRecyclerAdapter<GoodsEntity> = StoreTabGoodsAdapter(1)

    override fun initView() {
        RecyclerViewUtils.setGridLayoutManager(mRecyclerView, 2, 6f, true)
        // No load-more when the current items do not fill the screen.
        mSmartRefreshLayout?.setEnableLoadMoreWhenContentNotFull(false)
        // The empty view takes the whole row when there is no data
        (mRecyclerView?.layoutManager as? GridLayoutManager)?.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (emptyWrapper.datas.isNullOrEmpty()) 2 else 1
                }
            }
    }

    override fun getEmptyView(): View {
        val helper = EmptyViewHelper(activity)
        helper.setOtherEmptyView("暂未收藏商品", R.drawable.icon_empty_address)
        return helper.initEmptyView()
    }

    override fun initData() {
        requestData(true)
    }

    private fun delCollGoods(position: Int) {
        val param: MutableMap<String, String> = mutableMapOf()
        // Favorites are keyed by obj_id, not id, both for deletion and for the detail page.
        val goods = emptyWrapper.datas[position]
        param["goods_id"] = goods.obj_id.toString()
        delCollectGoods(param, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                // The row is removed locally only after the server reports success, so a failed
                // request leaves it in place. It is looked up again, since another removal or a
                // refresh may have moved it meanwhile.
                val index = emptyWrapper.datas.indexOf(goods)
                if (index < 0) return
                emptyWrapper.datas.removeAt(index)
                emptyWrapper.itemManager.adapter.notifyItemRemoved(index)
            }
        })
    }

    override fun requestData(isRefresh: Boolean) {
        val param: MutableMap<String, String> = mutableMapOf()
        // Refresh restarts at page 1. Otherwise the next page is asked for, so after page 2 the
        // next load asks for page 3. currentPage moves to it only once it has arrived, so a failed
        // page is asked for again.
        val page = if (isRefresh) 1 else currentPage + 1
        param["page"] = page.toString()
        collectGoodsList(param, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val t: ComListT<GoodsEntity> = GsonUtils.fromJson(
                    result,
                    object : TypeToken<ComListT<GoodsEntity>>() {}.type
                )
                currentPage = page
                // Refresh replaces the items, and load-more appends to them.
                if (isRefresh)
                    emptyWrapper.itemManager.replaceAllItem(t.list)
                else
                    emptyWrapper.itemManager.addAllItems(t.list)
            }

            override fun onTaskFinish() {
                // Ends the refresh or load-more state once the request has finished.
                SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
            }
        })
    }


    override fun initListener() {
        // adapterPosition gives the holder's current index, which has already shifted after
        // earlier removals.
        emptyWrapper.setOnItemContentClickListener { holder, _, _ ->
            delCollGoods(holder.adapterPosition)
        }
        emptyWrapper.setOnItemClickListener { _: ViewHolder, position: Int ->
            PageJumpUtils.jumpByUrl(
                activity,
                getH5HttpUrl(H5_URL_GOODS_DETAIL) + emptyWrapper.datas[position].obj_id
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_recycler_view_and_titlebar
    }
}
