/*
 * Fragment counterpart of the list Activity base, with the same wiring: a lazily found
 * RecyclerView and SmartRefreshLayout, an EmptyWrapper around the subclass adapter, and refresh
 * and load-more both routed to requestData with a flag telling which one fired.
 */
package com.melvilia.develop.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lanvilin.melvilia.R
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.wrapper.EmptyWrapper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

abstract class AbsListFragment<T> : BaseFragment() {

    /**
     * findViewById here is the BaseFragment method, and lazy caches the first result, so the first
     * access must come after the view exists.
     */
    protected val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }
    val mSmartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout) }

    /**
     * initAdapter runs once, on the first access to this wrapper.
     */
    val emptyWrapper by lazy { EmptyWrapper(initAdapter()) }

    /**
     * Begins at 1, and only subclasses change it in requestData.
     */
    protected var currentPage: Int = 1

    override fun initExtraView() {
        mRecyclerView?.adapter = emptyWrapper
        emptyWrapper.itemManager.replaceAllItem(mutableListOf<T>())
        initSmartRefreshLayout()
        // The empty view is set only when a subclass overrides getEmptyView.
        getEmptyView()?.run {
            emptyWrapper.setEmptyView(this)
        }
    }

    private fun initSmartRefreshLayout() {
        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                requestData(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                requestData(true)
            }
        })
    }

    open fun getEmptyView(): View? = null

    abstract fun initAdapter(): BaseSimpleRecyclerAdapter<T>
    abstract fun requestData(isRefresh: Boolean)

}
