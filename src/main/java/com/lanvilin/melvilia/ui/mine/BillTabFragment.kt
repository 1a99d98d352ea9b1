/*
 * Shows one kind of bill record as a list that is loaded page by page from mineBill. newInstance
 * stores a title and an integer type in the arguments, and getLayoutId copies them into fields.
 * The type then goes both to BillTabAdapter and to every request. requestData sends the page and
 * type, parses the reply as a ComListT of BillItemEntity, and either replaces or appends the list
 * held by emptyWrapper; onTaskFinish then ends the refresh or load-more indicator.
 */
package com.lanvilin.melvilia.ui.mine

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.mineBill
import com.lanvilin.melvilia.entity.common.ComListT
import com.lanvilin.melvilia.entity.wallet.BillItemEntity
import com.lanvilin.melvilia.ui.mine.adapter.BillTabAdapter
import com.melvilia.develop.base.AbsListFragment
import com.melvilia.develop.utils.SmartRefreshHelper
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.SingleImageEmptyView
import com.google.gson.reflect.TypeToken

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "title"
private const val ARG_PARAM2 = "type"

/**
 * 账单类型界面
 */
class BillTabFragment : AbsListFragment<BillItemEntity>() {
    private var title: String? = null
    /**
     * Stays null until getLayoutId reads the arguments; if the key is missing, Bundle.getInt gives
     * 0.
     */
    private var type: Int? = null

    override fun getLayoutId(): Int {
        arguments?.let {
            title = it.getString(ARG_PARAM1)
            type = it.getInt(ARG_PARAM2)
        }
        return R.layout.common_recycler_view
    }

    override fun initView() {
        RecyclerViewUtils.setRecyclerViewDividerBgMain(mRecyclerView)
    }

    override fun initData() {
        requestData(true)
    }

    override fun requestData(isRefresh: Boolean) {
        val params = LinkedHashMap<String, String?>()
        // A refresh restarts at page 1. Otherwise the next page is asked for, so after pages 1 and
        // 2 the next load asks for 3. currentPage moves to it only once it has arrived, so a failed
        // page is asked for again.
        val page = if (isRefresh) 1 else currentPage + 1
        params["page"] = page.toString()
        // If type is still null, Kotlin's toString on the nullable Int yields the text "null", and
        // that text is what gets sent.
        params["type"] = type.toString()
        mineBill(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                try {
                    val entity: ComListT<BillItemEntity> =
                        GsonUtils.fromJson(result, object : TypeToken<ComListT<BillItemEntity>>() {}.type)
                    currentPage = page
                    // Passes the number of items on this page, so the helper can decide whether
                    // load-more stays enabled.
                    SmartRefreshHelper.enableLoadMore(mSmartRefreshLayout, entity.list.size)
                    if (isRefresh) {
                        emptyWrapper.itemManager.replaceAllItem(entity.list)
                    } else {
                        emptyWrapper.itemManager.addAllItems(entity.list)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTaskFinish() {
                SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
            }
        })

    }

    override fun getEmptyView(): View {
        val emptyView = SingleImageEmptyView(activity)
        emptyView.setEmptyImageView(R.drawable.icon_empty_no_bill)
        return emptyView.initEmptyView()
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<BillItemEntity> {
        // The adapter receives the same type that is sent to the server, so rows can be drawn per
        // bill kind.
        return BillTabAdapter(type)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: Int) = BillTabFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putInt(ARG_PARAM2, param2)
            }
        }
    }
}
