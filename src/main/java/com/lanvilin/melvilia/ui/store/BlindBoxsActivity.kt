/*
 * Shows a paged list of blind boxes. Refresh loads page 1 and replaces the rows; load-more appends
 * the next page. The JSON reply is parsed into a generic list wrapper. Tapping a row opens its
 * detail web page by id, and a PaySuccess event closes the screen.
 */
package com.lanvilin.melvilia.ui.store

import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.api.H5_URL_BLIND_BOX_DETAIL
import com.lanvilin.melvilia.api.blindBoxList
import com.lanvilin.melvilia.entity.PaySuccess
import com.lanvilin.melvilia.entity.blind_box.BlindBoxEntity
import com.lanvilin.melvilia.entity.common.BaseCommonListT
import com.lanvilin.melvilia.ui.store.adapter.BlindBoxAdapter
import com.melvilia.develop.base.AbsListActivity
import com.melvilia.develop.utils.PageJumpUtils
import com.melvilia.develop.utils.SmartRefreshHelper
import com.melvilia.develop.utils.http.okhttp.MyOkHttpCallback
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BlindBoxsActivity : AbsListActivity<BlindBoxEntity>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_blind_boxs
    }

    override fun title(): String {
        return "盲盒列表"
    }
    override fun initView() {
        // Clears the title bar background.
        findViewById<View>(R.id.title_bar_layout).setBackgroundResource(R.color.transparency)
        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerView)
    }

    override fun initData() {
        // The first load runs as a refresh, so page 1 replaces any existing rows.
        requestData(true)
    }

    override fun requestData(isRefresh: Boolean) {

        val args = LinkedHashMap<String, String>()
        // Refresh resets to page 1. Load-more asks for the next page, and currentPage moves to it
        // only after it succeeds, so a failed page is asked for again.
        val page = if (isRefresh) 1 else currentPage + 1
        args["page"] = page.toString()
        // The page size is fixed at 10 rows per request.
        args["size"] = "10"
        blindBoxList(args, object : MyOkHttpCallback() {
            override fun onSuccessNoCode(result: String) {
                // The TypeToken keeps the generic element type so Gson builds BlindBoxEntity items
                // instead of untyped maps.
                val t  = GsonUtils.fromJson<BaseCommonListT<BlindBoxEntity>>(
                    result,   object : TypeToken<BaseCommonListT<BlindBoxEntity>>() {}.type)
                currentPage = page
                if (isRefresh) {
                    // A refresh replaces every row; load-more appends the new page after the
                    // existing rows.
                    emptyWrapper.itemManager.replaceAllItem(t.data)
                } else {
                    emptyWrapper.itemManager.addAllItems(t.data)
                }
            }

            override fun onTaskFinish() {
                // Ends the refresh or load-more indicator once the request task finishes.
                SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
            }
        })
    }
    override fun initAdapter(): BaseSimpleRecyclerAdapter<BlindBoxEntity> {
        return BlindBoxAdapter()
    }

    override fun initListener() {
        // The detail URL is the web base URL followed directly by the item id and
        // "&setMarginTop=1", so the base is expected to end where the id belongs.
        emptyWrapper.setOnItemClickListener { _, position ->
            PageJumpUtils.jumpByUrl(activity, getH5HttpUrl(H5_URL_BLIND_BOX_DETAIL) + emptyWrapper.datas.get(position).id + "&setMarginTop=1")
        }
    }
    /**
     * Runs on the main thread and closes this list when a PaySuccess event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pageClose(event: PaySuccess) {
        finish()
    }
}
