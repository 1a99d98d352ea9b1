/*
 * Lets the user pick a coupon and hands it back to the screen that started this one. The type and
 * amount string extras from the starting intent are sent to validCouponList. The reply fills a
 * single list drawn by CouponTabAdapter in its STATUS_NEW mode. Tapping a row, or a view inside
 * it, puts the chosen CouponEntity into the result under the key coupon, sets
 * PAY_SELECT_COUPON_RESULT_CODE and closes the screen.
 */
package com.lanvilin.melvilia.ui.mine

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.validCouponList
import com.lanvilin.melvilia.config.PAY_SELECT_COUPON_RESULT_CODE
import com.lanvilin.melvilia.entity.common.ComListT
import com.lanvilin.melvilia.entity.mine.CouponEntity
import com.lanvilin.melvilia.ui.mine.adapter.CouponTabAdapter
import com.melvilia.develop.base.AbsListActivity
import com.melvilia.develop.utils.SmartRefreshHelper
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.SingleImageEmptyView
import com.google.gson.reflect.TypeToken

class MyCanUserCouponActivity : AbsListActivity<CouponEntity>() {

    override fun getLayoutId(): Int {
        return R.layout.common_recycler_view_and_titlebar
    }

    override fun title(): String {
        return "选择优惠券"
    }

    override fun getEmptyView(): View {
        val emptyView = SingleImageEmptyView(activity)
        emptyView.setEmptyImageView(R.drawable.icon_empty_no_coupon)
        return emptyView.initEmptyView()
    }

    override fun initView() {
        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerView)
    }

    override fun initData() {
        requestData(true)
    }

    override fun initListener() {
        // Load-more is switched off here, and the request built in requestData carries no page
        // field.
        mSmartRefreshLayout?.setEnableLoadMore(false)
        emptyWrapper.setOnItemClickListener { holder, position ->
            val entity: CouponEntity = emptyWrapper.datas[position]
            val intent = Intent()
            // For putExtra to accept CouponEntity, it must be Serializable or Parcelable; the
            // caller reads it back under the key coupon.
            intent.putExtra("coupon", entity)
            setResult(PAY_SELECT_COUPON_RESULT_CODE, intent)
            finish()
        }

        // A click on a child view inside a row returns the coupon in the same way as a click on
        // the whole row.
        emptyWrapper.setOnItemContentClickListener { holder, position, viewId ->
            val entity: CouponEntity = emptyWrapper.datas[position]
            val intent = Intent()
            intent.putExtra("coupon", entity)
            setResult(PAY_SELECT_COUPON_RESULT_CODE, intent)
            finish()
        }
    }

    override fun requestData(isRefresh: Boolean) {
        val params = LinkedHashMap<String, String?>()
        // The pre-increment followed by the assignment adds one in total, so 2 becomes 3;
        // currentPage is never put into params.
        currentPage = if (isRefresh) 1 else ++currentPage
        // A missing extra gives null, which the map accepts because its values are String?.
        params.put("type", getIntent().getStringExtra("type"))
        params.put("amount", getIntent().getStringExtra("amount"))
        validCouponList(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val entity: ComListT<CouponEntity> = GsonUtils.fromJson(result, object : TypeToken<ComListT<CouponEntity>>() {}.type)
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

    override fun initAdapter(): BaseSimpleRecyclerAdapter<CouponEntity> {
        // Every coupon in this list is drawn in the STATUS_NEW style, whatever the coupons
        // contain.
        return CouponTabAdapter(CouponTabAdapter.STATUS_NEW)
    }
}
