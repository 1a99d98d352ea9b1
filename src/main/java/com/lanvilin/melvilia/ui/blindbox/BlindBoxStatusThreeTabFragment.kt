/*
 * Shows one status tab of cabinet blind-box goods as a paged list and handles the actions on each
 * row. newInstance stores a title and tab id in the arguments, and getLayoutId copies them into
 * fields. requestData then asks cabinetGoodsList for 20 goods of that status per page and either
 * replaces or extends the list. Tapping a row's exchange button on a status-7 item either shows an
 * exchange dialog or submits a recovery. Any other tap copies the tracking number. EventBus
 * events, login changes and tab selection all rerun initData, which reloads from page 1.
 */
package com.lanvilin.melvilia.ui.blindbox

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.cabinetGoodsList
import com.lanvilin.melvilia.api.cabinetGoodsRecover
import com.lanvilin.melvilia.api.cabinetGoodsRecoverDetail
import com.lanvilin.melvilia.config.CABINET_TAB_TAKE_DELIVERY
import com.lanvilin.melvilia.entity.GoodsExchangeEntity
import com.lanvilin.melvilia.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.melvilia.entity.common.BaseCommonListT
import com.lanvilin.melvilia.entity.eventbus.GoodsBuySuccess
import com.lanvilin.melvilia.ui.blindbox.adapter.BlindBoxStatusThreeAdapter
import com.lanvilin.melvilia.view.showStockoutChangeDialog
import com.melvilia.develop.base.AbsListFragment
import com.melvilia.develop.utils.CommonUtils
import com.melvilia.develop.utils.SmartRefreshHelper
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.eventbus.PageRefreshEvent
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.utils.http.okhttp.MyOkHttpCallback
import com.melvilia.develop.view.ToastHelper
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.EmptyViewHelper
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.header.ClassicsHeader
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Argument keys shared by newInstance, which writes them, and getLayoutId, which reads them.
 */
private const val ARG_PARAM1 = "title"
private const val ARG_PARAM2 = "tab_id"

class BlindBoxStatusThreeTabFragment : AbsListFragment<CabinetBlindBoxBean>() {

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: Int) =
            BlindBoxStatusThreeTabFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putInt(ARG_PARAM2, param2)
                }
            }
    }

    private var pageTitle: String? = null
    private var statusType = 0
    /**
     * Set by the first initData so that onTabSelect does not trigger a load before the fragment
     * has loaded once.
     */
    private var isLoaded = false


    override fun getLayoutId(): Int {
        // statusType is only filled here; initAdapter and requestData both read it, and it stays 0
        // if no arguments were given.
        arguments?.let {
            pageTitle = it.getString(ARG_PARAM1)
            statusType = it.getInt(ARG_PARAM2)
        }
        return R.layout.common_recycler_view
    }

    override fun getEmptyView(): View {
        val emptyViewHelper = EmptyViewHelper(activity)
        emptyViewHelper.setOtherEmptyView("空空如也", R.drawable.icon_empty_no_box)
        emptyViewHelper.setBackgroundColor(Color.parseColor("#EDEDED"))
        return emptyViewHelper.initEmptyView()
    }

    override fun initView() {
        // Paired with the unregister in onDestroyView so that events stop reaching a fragment
        // whose view is gone.
        EventBusUtils.register(this)
        val classicsHeader = ClassicsHeader(activity)
        classicsHeader.setPrimaryColors(
            Color.parseColor("#EDEDED"),
            Color.parseColor("#893DC6"),
        )
        mSmartRefreshLayout?.setRefreshHeader(classicsHeader)
        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerView)
    }

    override fun initData() {
        isLoaded = true
        requestData(true)
    }

    override fun initListener() {
        // One listener serves every clickable view in a row, so resId decides the action.
        emptyWrapper.setOnItemContentClickListener { holder, position, resId ->
            val entity = emptyWrapper.datas[position]
            if (resId == R.id.tv_stockout_exchange) {
                // Only items with status 7 react to the exchange button; for any other status the
                // click does nothing.
                if (entity.status == 7){
                    // Goods types 1 and 2 first fetch exchange details to show in a dialog, while
                    // every other type submits the recovery straight away.
                    if (entity.good_type==1 || entity.good_type == 2){
                        cabinetGoodsRecoverDetail(mutableMapOf("mg_id" to "${entity.mg_id}"),object : MyGsonCallback() {
                            override fun onSuccessNoCode(result: String) {
                                showStockoutChangeDialog(activity,GsonUtils.fromJson(result,GoodsExchangeEntity::class.java))
                            }
                        })
                    } else {
                        cabinetGoodsRecover(mutableMapOf("mg_id" to "${entity.mg_id}"),object : MyGsonCallback() {
                            override fun onSuccessNoCode(result: String) {
                                ToastHelper.showShort("申请提交成功,\n需1～2个工作日审核打款")
                                // This fragment subscribes to PageRefreshEvent as well, so a
                                // successful submission also reloads this list from page 1.
                                EventBusUtils.post(PageRefreshEvent())
                            }
                        })
                    }
                }
            } else {
                // copyText reports success as a boolean, and that value picks which toast is
                // shown.
                if (CommonUtils.copyText(activity,entity.express_no,false)){
                    ToastHelper.showShort("单号复制成功")
                } else {
                    ToastHelper.showShort("单号复制失败")
                }
            }
        }
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<CabinetBlindBoxBean> {
        // The adapter takes the tab's status, so it relies on getLayoutId having read the
        // arguments first.
        return BlindBoxStatusThreeAdapter(statusType)
    }

    override fun requestData(isRefresh: Boolean) {
        val params: MutableMap<String, String> = mutableMapOf()
        // A refresh restarts at page 1; loading more asks for the next page, which counts once it
        // has arrived. For example, two load-mores after a refresh request page 3.
        val page = if (isRefresh) {
            1
        } else {
            currentPage + 1
        }
        params["page"] = page.toString()
        params["size"] = "20"
        params["status"] = "$statusType"
        cabinetGoodsList(params, object : MyOkHttpCallback() {

            override fun onSuccessNoCode(result: String) {
                val t = GsonUtils.fromJson<BaseCommonListT<CabinetBlindBoxBean>>(result,
                    object : TypeToken<BaseCommonListT<CabinetBlindBoxBean>>() {}.type
                )
                // currentPage moves only after a successful response, so a failed load-more asks
                // for the same page again next time.
                currentPage = page
                if (isRefresh) {
                    // A refresh discards the old rows and an append keeps them, following the
                    // isRefresh flag captured when the request was made.
                    emptyWrapper.itemManager.replaceAllItem(t.data)
                } else {
                    emptyWrapper.itemManager.addAllItems(t.data)
                }
            }

            override fun onTaskFinish() {
                // Placed in onTaskFinish rather than in the success path, so the refresh or
                // load-more indicator is ended on this path too.
                SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPage(event: PageRefreshEvent) {
        // Any PageRefreshEvent reloads this tab from page 1, whichever screen posted it.
        initData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPage(event: GoodsBuySuccess) {
        // A purchase only affects the take-delivery tab, so the other status tabs ignore the
        // event.
        if (statusType == CABINET_TAB_TAKE_DELIVERY){
            initData()
        }
    }

    override fun onDestroyView() {
        EventBusUtils.unRegister(this)
        super.onDestroyView()
    }

    override fun login(isLogin: Boolean) {
        initData()
    }

    override fun onTabSelect(position: Int) {
        // Tab selection before the first load is skipped; after that, every reselection reloads
        // page 1.
        if(!isLoaded)return
        initData()
    }
}
