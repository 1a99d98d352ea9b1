/*
 * Lists the user's coupons for one status, loaded page by page from couponList. newInstance puts a
 * title and an integer into the arguments, and initView copies them into fields. That integer
 * becomes both the adapter's mode and the status parameter of each request. Results replace the
 * list on refresh or are appended on load-more. Tapping content in a row either posts a
 * tab-selection event and closes the host activity, or opens BlindBoxsActivity, depending on the
 * coupon's own type.
 */
package com.lanvilin.melvilia.ui.mine

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.couponList
import com.lanvilin.melvilia.entity.common.ComListT
import com.lanvilin.melvilia.entity.mine.CouponEntity
import com.lanvilin.melvilia.ui.mine.adapter.CouponTabAdapter
import com.lanvilin.melvilia.ui.store.BlindBoxsActivity
import com.melvilia.develop.base.AbsListFragment
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.utils.SmartRefreshHelper
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.eventbus.TabSelectedEvent
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.SingleImageEmptyView
import com.google.gson.reflect.TypeToken

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "title"
private const val ARG_PARAM2 = "type"

class CouponTabFragment : AbsListFragment<CouponEntity>() {
    private var title: String? = null
    /**
     * Holds 0 until initView reads the arguments; Bundle.getInt also gives 0 when the key is
     * missing.
     */
    private var type: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.common_recycler_view
    }

    override fun getEmptyView(): View {
        val emptyView = SingleImageEmptyView(activity)
        emptyView.setEmptyImageView(R.drawable.icon_empty_no_coupon)
        return emptyView.initEmptyView()
    }

    override fun initView() {
        arguments?.let {
            title = it.getString(ARG_PARAM1)
            type = it.getInt(ARG_PARAM2)
        }
        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerView)
    }

    override fun initData() {
        requestData(true)
    }

    override fun initListener() {
        // position indexes emptyWrapper.datas, which is the same list that requestData fills.
        emptyWrapper.setOnItemContentClickListener { _, position, _ ->
            if (emptyWrapper.datas[position].type == 3) {
                EventBusUtils.post(TabSelectedEvent(2))
                activity?.finish()
            } else {
                BaseCompatActivity.launcherActivity(activity, BlindBoxsActivity::class.java)
            }
        }
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<CouponEntity> {
        // The adapter's mode is whatever type holds at the moment this runs; before initView has
        // read the arguments, that value is 0.
        return CouponTabAdapter(type)
    }

    override fun requestData(isRefresh: Boolean) {
        val params = LinkedHashMap<String, String?>()
        // A refresh restarts at page 1. Otherwise the next page is asked for, and currentPage moves
        // to it only once it has arrived, so a failed page is asked for again.
        val page = if (isRefresh) 1 else currentPage + 1
        params["page"] = page.toString()
        // The fragment's type goes to the server under the key status, not type.
        params["status"] = type.toString()

        couponList(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                // There is no try/catch here, so an exception thrown by parsing leaves this
                // callback before the list or currentPage changes.
                val entity: ComListT<CouponEntity> = GsonUtils.fromJson(result, object : TypeToken<ComListT<CouponEntity>>() {}.type)
                // currentPage moves only after the reply has parsed, so the next load-more asks
                // for the page after the last one that actually arrived.
                currentPage = page
                if (isRefresh) {
                    emptyWrapper.itemManager.replaceAllItem(entity.list)
                } else {
                    emptyWrapper.itemManager.addAllItems(entity.list)
                }
            }

            override fun onTaskFinish() {
                SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: Int) = CouponTabFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putInt(ARG_PARAM2, param2)
            }
        }
    }

}
