/*
 * Shows one store category's goods as a two-column grid that can be refreshed and paged. initView
 * reads the tab arguments and sets up the grid. initData, login and the price-filter event all
 * call requestData(true). requestData sends the category, the price tier, the page and the size to
 * goodsList. The reply either replaces or extends the list held by emptyWrapper. Tapping an item
 * records an analytics event and opens the goods detail web page for that item's id.
 */
package com.lanvilin.melvilia.ui.store

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.api.H5_URL_GOODS_DETAIL
import com.lanvilin.melvilia.api.goodsList
import com.lanvilin.melvilia.entity.common.ComListT
import com.lanvilin.melvilia.entity.goods.GoodsEntity
import com.lanvilin.melvilia.entity.goods.PriceFiltrateEntity
import com.lanvilin.melvilia.ui.store.adapter.StoreTabGoodsAdapter
import com.melvilia.develop.base.AbsListFragment
import com.melvilia.develop.utils.PageJumpUtils
import com.melvilia.develop.utils.SmartRefreshHelper
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.utils.thinkingdata.ThinkingDataEvent
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.EmptyViewHelper
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "title"
private const val ARG_PARAM2 = "tab_id"

/**
 * Use the [StoreTabFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class StoreTabFragment : AbsListFragment<GoodsEntity>() {
    private var param1: String? = null
    /**
     * Holds the value stored under "tab_id". requestData sends it as category_id.
     */
    private var param2: String? = null
    /**
     * The price tier, sent as screen_id. It starts at 0 until a filter is applied.
     */
    private var priceFiltrateId = 0

    override fun getEmptyView(): View {
        val emptyViewHelper = EmptyViewHelper(activity)
        // Sets the text and icon of the view shown when the selected category and price tier
        // return no goods.
        emptyViewHelper.setOtherEmptyView("该分类暂无此价格档位的商品", R.drawable.icon_empty_address)
        return emptyViewHelper.initEmptyView()
    }

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        rootView.setBackgroundResource(R.color.themeBackgroundColor)
        mSmartRefreshLayout?.setEnableLoadMoreWhenContentNotFull(false) //关闭数据不满屏幕无法上拉加载
        SmartRefreshHelper.initClassicsHeader(
            activity, mSmartRefreshLayout,
            "#ffffff", "#893DC6"
        )

        RecyclerViewUtils.setGridLayoutManager(mRecyclerView, 2, 6f, true)
        (mRecyclerView?.layoutManager as? GridLayoutManager)?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With goods present, each cell takes one of the two columns. With no data, the
                // single row spans both columns, so the empty view fills the width.
                return emptyWrapper.datas?.let {
                        if (it.isNotEmpty()) 1 else 2
                    }?: 2 }
        }
    }

    override fun initData() {
        requestData(true)
    }

    override fun requestData(isRefresh: Boolean) {
        val map= mutableMapOf<String,String?>()
        // A refresh restarts at page 1. Load-more asks for the page after the last one received.
        val page = if (isRefresh) 1 else currentPage + 1
        map["page"] = page.toString()
        // Asks for a page of eight goods.
        map["size"] = "8"
        map["category_id"] = param2
        map["screen_id"] = priceFiltrateId.toString()
        goodsList(map, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val list: ComListT<GoodsEntity> =
                    GsonUtils.fromJson(result, object : TypeToken<ComListT<GoodsEntity>>() {}.type)
                // currentPage moves forward only on success. For example, with currentPage 2 a
                // load-more asks for page 3. If that request fails, currentPage stays 2 and the
                // next load-more asks for page 3 again.
                currentPage = page
                SmartRefreshHelper.enableLoadMore(mSmartRefreshLayout, list.list.size)
                if (isRefresh) {
                    // A refresh discards the old items. A load-more appends the new page after
                    // them.
                    emptyWrapper.itemManager.replaceAllItem(list.list)
                } else {
                    emptyWrapper.itemManager.addAllItems(list.list)
                }
            }

            override fun onTaskFinish() {
                // Runs on both success and failure, so the refresh or load-more indicator is ended
                // either way.
                SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
            }
        })
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<GoodsEntity> {
        // Type 0 makes StoreTabGoodsAdapter use the plain goods-list item layout.
        return StoreTabGoodsAdapter(0)
    }

    override fun initListener() {
        emptyWrapper.setOnItemClickListener { holder, position ->
            val entity = emptyWrapper.datas[position]
            val arrayMap = ArrayMap<String, String?>()
            arrayMap["commodity_name"] = entity.name
            ThinkingDataEvent.eventTrack("shop_commodity", arrayMap)
            PageJumpUtils.jumpByUrl(
                activity,
                getH5HttpUrl(H5_URL_GOODS_DETAIL) + entity.id
            )
        }
    }

    /**
     * Only stores the tier. Nothing reloads until requestData runs again.
     */
    fun updatePriceFiltrate(id: Int) {
        priceFiltrateId = id
    }

    /**
     * Reloads from page 1 whatever the value of isLogin.
     */
    override fun login(isLogin: Boolean) {
        initData()
    }

    /**
     * Called on the main thread for a PriceFiltrateEntity event. It stores the tier's id and
     * reloads from page 1 with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun priceFiltrate(filtrate: PriceFiltrateEntity) {
        priceFiltrateId = filtrate.id
        initData()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_recycler_view
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment StoreTabFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): StoreTabFragment {
            // The title goes under "title" and the category goes under "tab_id". initView reads
            // both back, and param2 later becomes category_id.
            val fragment = StoreTabFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
