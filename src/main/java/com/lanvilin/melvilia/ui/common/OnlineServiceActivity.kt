/*
 * Shows FAQ categories in a refresh-only list, plus a row that opens a QQ join through
 * `ThirdSdkUtils`. `initData` calls `requestData`. That fetches the list with `qaList`, parses the
 * JSON through `QaListTypeToken` and opens every category with all answers collapsed. It then
 * replaces the wrapper's items, and `onTaskFinish` ends the refresh state. Tapping a category
 * flips its expansion, collapses the answers in the other categories, and reattaches the adapter
 * to redraw.
 */
package com.lanvilin.melvilia.ui.common

import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.qaList
import com.lanvilin.melvilia.entity.QAClassifyEntity
import com.lanvilin.melvilia.utils.ThirdSdkUtils
import com.melvilia.develop.base.AbsListActivity
import com.melvilia.develop.utils.SmartRefreshHelper
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils

class OnlineServiceActivity : AbsListActivity<QAClassifyEntity>(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_online_service
    }

    override fun title(): String {
        return "在线客服"
    }

    override fun initView() {
        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerView)
        // Load-more is off because each response carries the whole list and replaces it.
        mSmartRefreshLayout?.setEnableLoadMore(false)

    }

    override fun initListener() {
        findViewById<View>(R.id.rl_online_service).setOnClickListener { ThirdSdkUtils.joinQQ(activity) }
        // Only answers in other categories are collapsed; their own `isExpand` flags and the
        // tapped category's answers keep their state.
        emptyWrapper.setOnItemContentClickListener { holder, position, viewId ->
            val classify = emptyWrapper.datas[position]
            val expand = classify.isExpand
            for (classifyEntity in emptyWrapper.datas) {
                if (classifyEntity != classify) {
                    for (content in classifyEntity.content) {
                        content.isExpand = false
                    }
                }
            }
            classify.isExpand = !expand
            // Reassigning the adapter rebinds every row, so each category's nested list is rebuilt
            // from the updated flags.
            mRecyclerView?.adapter = emptyWrapper
        }
    }

    override fun initData() {
        requestData(true)
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<QAClassifyEntity> {
        return QaClassifyListAdapter()
    }

    override fun requestData(isRefresh: Boolean) {
        qaList(object : MyGsonCallback() {

            override fun onSuccessNoCode(result: String) {
                val classifyEntities      = GsonUtils.fromJson<List<QAClassifyEntity>>(
                    result,
                    QaListTypeToken().type
                )
                // Every category starts expanded and every answer starts hidden, whatever state
                // the previous list had.
                for (classifyEntity in classifyEntities) {
                    classifyEntity.isExpand = true
                    for (content in classifyEntity.content) {
                        content.isExpand = false
                    }
                }
                emptyWrapper.itemManager.replaceAllItem(classifyEntities)

            }

            // The refresh indicator is finished through `SmartRefreshHelper` here, in the
            // task-finish callback rather than in the success callback.
            override fun onTaskFinish() {
                SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
            }
        })
    }

    override fun onClick(v: View) {
    }
}
