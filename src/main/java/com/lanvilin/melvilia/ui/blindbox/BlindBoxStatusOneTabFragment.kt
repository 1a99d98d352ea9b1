/*
 * Lists one page of cabinet blind boxes for a single status tab, 20 items per request, and lets
 * the user select rows, or all rows, and act on the selection. The "type" argument, read in
 * getLayoutId, sets statusType. That value picks the layout, the adapter variant, the status sent
 * to the server and what the buttons do. On the wait-claim tab, the left button fetches recovery
 * info and shows GoodsRecyclerPopup, and the right button prices delivery and opens
 * OrderConfirmationActivity. On other tabs, the left button opens BlindBoxBuySuccessActivity to
 * open the selected boxes. Tapping an item's content runs getGoodsAttr, then a spec popup, then
 * setGoodsAttr, and writes the chosen spec back into that row. EventBus events, login and tab
 * selection reload the list from page 1.
 */
package com.lanvilin.melvilia.ui.blindbox

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.cabinetGoodsList
import com.lanvilin.melvilia.api.getRecoverInfo
import com.lanvilin.melvilia.api.getGoodsAttr
import com.lanvilin.melvilia.api.setGoodsAttr
import com.lanvilin.melvilia.api.orderAmount
import com.lanvilin.melvilia.config.CABINET_TAB_WAIT_CLAIM
import com.lanvilin.melvilia.config.ORDER_PAYMENT_WX_PAY
import com.lanvilin.melvilia.config.ORDER_TYPE_PAY_FREIGHT
import com.lanvilin.melvilia.config.SUCCESS_PAGE_TYPE_OPEN
import com.lanvilin.melvilia.entity.GoodsBuyEntity
import com.lanvilin.melvilia.entity.GoodsSpecBean
import com.lanvilin.melvilia.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.melvilia.entity.box_cient.RecoverInfoEntity
import com.lanvilin.melvilia.entity.common.BaseCommonListT
import com.lanvilin.melvilia.entity.eventbus.OpenBoxEvent
import com.lanvilin.melvilia.entity.user.UserInfo
import com.lanvilin.melvilia.ui.blindbox.adapter.BlindBoxStatusTabAdapter
import com.lanvilin.melvilia.ui.main.OperateMsgView
import com.lanvilin.melvilia.ui.store.OrderConfirmationActivity
import com.lanvilin.melvilia.view.showBindMobileDialog
import com.lanvilin.melvilia.view.GoodsRecyclerPopup
import com.lanvilin.melvilia.view.GoodsSelectorSpecPopup
import com.melvilia.develop.base.AbsListFragment
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.utils.SmartRefreshHelper
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.eventbus.PageRefreshEvent
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.utils.http.okhttp.MyOkHttpCallback
import com.melvilia.develop.utils.thinkingdata.ThinkingDataEvent
import com.melvilia.develop.view.LoadingDialog
import com.melvilia.develop.view.ToastHelper
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.EmptyViewHelper
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "title"
private const val ARG_PARAM2 = "type"

/**
 * mListener receives the msgView callback after each successful load. When it is null, the parent
 * fragment is used if it implements OperateMsgView.
 */
class BlindBoxStatusOneTabFragment(
    val mListener: OperateMsgView? = null
) :
    AbsListFragment<CabinetBlindBoxBean>(), View.OnClickListener {
    private var pageTitle: String? = null
    /**
     * Set from the "type" argument in getLayoutId. Without arguments it stays null, and
     * requestData then sends the string "null" as the status.
     */
    var statusType: Int? = null
    /**
     * Whether every row is selected. checkDataAllSelector recomputes it after loads and row taps,
     * and the select-all control flips it.
     */
    private var currentStatus = false
    private val mAllSelect: ImageView by lazy { findViewById(R.id.iv_all_selector) }
    /**
     * Becomes true on the first initData, so onTabSelect does not start a request before the
     * initial load.
     */
    private var isLoaded = false

    /**
     * statusType is assigned here. Anything that reads it, such as initAdapter and requestData,
     * depends on this having run first.
     */
    override fun getLayoutId(): Int {
        arguments?.let {
            pageTitle = it.getString("title")
            statusType = it.getInt("type")
        }
        // Only the wait-claim tab uses fragment_blind_box_status. Every other status uses
        // fragment_blind_box_status_2.
        return if (statusType != CABINET_TAB_WAIT_CLAIM) R.layout.fragment_blind_box_status_2 else R.layout.fragment_blind_box_status
    }

    override fun getEmptyView(): View? {
        return EmptyViewHelper(activity).run {
            setOtherEmptyView("空空如也", R.drawable.icon_empty_no_box)
            setBackgroundColor(Color.parseColor("#EDEDED"))
            initEmptyView()
        }
    }

    override fun initView() {
        EventBusUtils.register(this)
        //设置刷新顶部样式
        SmartRefreshHelper.initClassicsHeader(
            activity,
            mSmartRefreshLayout,
            "#EDEDED",
            "#893DC6"
        )
        //设置RecycleView的分割线
        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerView)
        updateOperateView()
    }

    fun updateOperateView() {
        // The operate bar is hidden while the list has zero rows, for example after a refresh that
        // returns no data.
        findViewById<View>(R.id.ll_operate_contain).visibility =
            if (emptyWrapper.datas.size == 0) View.GONE else View.VISIBLE
    }

    override fun initData() {
        isLoaded = true
        requestData(true)
    }

    override fun requestData(isRefresh: Boolean) {
        val params: MutableMap<String, String> = LinkedHashMap()
        // On load-more the next page is sent, and currentPage moves to it once it has arrived.
        // After page 2, the next load-more sends page=3.
        val page = if (isRefresh) 1 else currentPage + 1
        params["page"] = page.toString()
        // The page size is fixed at 20 rows per request.
        params["size"] = 20.toString()
        params["status"] = statusType.toString()
        cabinetGoodsList(params, object : MyOkHttpCallback() {

            override fun onSuccessNoCode(result: String) {
                val t: BaseCommonListT<CabinetBlindBoxBean> = GsonUtils.fromJson(
                    result,
                    object : TypeToken<BaseCommonListT<CabinetBlindBoxBean>>() {}.type
                )
                // currentPage only advances on success, so a failed load-more asks for the same
                // page again next time.
                currentPage = page
                // A refresh replaces every row. A load-more appends the new rows to the end.
                if (isRefresh) emptyWrapper.itemManager.replaceAllItem(t.data) else emptyWrapper.itemManager.addAllItems(
                    t.data
                )
                // Recomputed after every load, so appended rows that are not selected switch the
                // select-all icon off.
                checkDataAllSelector()
                updateOperateView()
                // The first argument tells the host whether any items are listed. The second is the
                // tab position (= status type); re-created without a listener, it tells the parent.
                (mListener ?: parentFragment as? OperateMsgView)?.msgView(emptyWrapper.datas.size != 0, statusType ?: 0)
            }

            override fun onTaskFinish() {
                SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
            }
        })
    }

    /**
     * Shows a loading dialog, fetches the attribute options for goods_id and opens the spec popup.
     * Choosing a spec forwards the row's mg_id and position to questSetGoodsSpec. Cancelling does
     * nothing.
     */
    private fun queryGoodsSpec(goodsId: String, goodsMgId: String, position: Int) {
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.show()
        val params: MutableMap<String, String> = ArrayMap()
        params["goods_id"] = goodsId
        getGoodsAttr(params,object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val bean = GsonUtils.fromJson(result, GoodsSpecBean::class.java)
                GoodsSelectorSpecPopup.showPopup(
                    activity,
                    (activity as BaseCompatActivity).rootView,
                    bean,
                    object : GoodsSelectorSpecPopup.SelectPopupListener {
                        override fun cancel() {}

                        override fun selected(checkedList: MutableList<ArrayMap<String, String>>?) {
                            // A null list returns before any request is made.
                            questSetGoodsSpec(goodsMgId, checkedList ?: return, position)
                        }
                    })
            }

            override fun onTaskFinish() {
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * Each checked map holds a "key" entry naming the attribute and a second entry under that name
     * holding its value. For example, {key=color, color=red} becomes {"color":"red"} in attr_conf,
     * which is sent as JSON together with mg_id.
     */
    fun questSetGoodsSpec(
        goodsMgId: String,
        checkedList: List<ArrayMap<String, String>>,
        position: Int
    ) {
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.show()
        val params: MutableMap<String, String> = ArrayMap()
        params["mg_id"] = goodsMgId
        val attrConf = ArrayMap<String?, String?>()
        for (item in checkedList) {
            val key = item["key"]
            attrConf[key] = item[key]
        }
        params["attr_conf"] = GsonUtils.toJson(attrConf)
        setGoodsAttr(params,object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                // The row is looked up by the position captured when the popup opened. The list
                // must not change between the tap and this response.
                val bean = emptyWrapper.datas[position]
                // Setting user_sel_specs to 1 and clearing isTip stops getCheckedGoodsInfo from
                // blocking this row at delivery time.
                bean.user_sel_specs = 1
                bean.isTip = false
                // Only color, size and model are copied; a key that was not chosen becomes null.
                // If attr_conf is null, nothing is copied.
                bean.attr_conf?.color = attrConf["color"]
                bean.attr_conf?.size = attrConf["size"]
                bean.attr_conf?.model = attrConf["model"]
                emptyWrapper.notifyItemChanged(position)
            }

            override fun onTaskFinish() {
                loadingDialog.dismiss()
            }
        })
    }

    override fun initListener() {
        mAllSelect.setOnClickListener(this)
        findViewById<View>(R.id.tv_all_selector).setOnClickListener(this)
        findViewById<View>(R.id.tv_sure_left).setOnClickListener(this)
        // The right button is wired only on the wait-claim tab, because only that tab delivers
        // goods.
        if (statusType == CABINET_TAB_WAIT_CLAIM) {
            findViewById<View>(R.id.tv_sure_right).setOnClickListener(this)
        }
        // Tapping a row toggles its selection, redraws the list and re-evaluates the select-all
        // icon.
        emptyWrapper.setOnItemClickListener { _, position ->
            val bean = emptyWrapper.datas[position]
            bean.selsctor = !bean.selsctor
            emptyWrapper.notifyDataSetChanged()
            checkDataAllSelector()
        }
        emptyWrapper.setOnItemContentClickListener { _, position, id ->
            val bean = emptyWrapper.datas[position]
            // Any content click except tv_stockout_exchange opens the spec picker. bean.id is sent
            // as goods_id.
            if (id != R.id.tv_stockout_exchange) {
                queryGoodsSpec(bean.id.toString(), bean.mg_id.toString(), position)
            }
        }
    }

    fun checkDataAllSelector() {
        // An empty list never counts as all selected, so the icon shows as unselected.
        var isAllOptions = emptyWrapper.datas.size != 0
        if (isAllOptions) {
            for (bean in  emptyWrapper.datas) {
                if (!bean.selsctor) {
                    isAllOptions = false
                    break
                }
            }
        }
        currentStatus = isAllOptions
        mAllSelect.setImageResource(
            if (isAllOptions) R.drawable.icon_option_selected else R.drawable.icon_option_select_nor
        )
    }

    override fun onClick(v: View) {
        // Repeated taps within the double-click window are ignored for every button.
        if (BaseCompatActivity.isDoubleClick()) { //防止连点
            return
        }
        when (v.id) {
            R.id.iv_all_selector, R.id.tv_all_selector -> {
                // Flips the state the icon shows. Every row receives the new state, and deselecting
                // also clears the spec-missing tip.
                currentStatus = !currentStatus
                mAllSelect.setImageResource(
                    if (currentStatus) R.drawable.icon_option_selected else R.drawable.icon_option_select_nor
                )
                for (bean in emptyWrapper.datas) {
                    bean.selsctor = currentStatus
                    if (!currentStatus) bean.isTip = false
                }
                emptyWrapper.notifyDataSetChanged()
            }
            R.id.tv_sure_left -> {
                // The left button recovers goods on the wait-claim tab and opens boxes on every
                // other tab.
                if (statusType == CABINET_TAB_WAIT_CLAIM) getGoodsRecyclerDetail() else requestOpenBlindBox()
            }
            R.id.tv_sure_right -> {
                if (statusType == CABINET_TAB_WAIT_CLAIM) {
                    // Delivery requires a bound mobile number. Without one, the bind dialog is
                    // shown and nothing is sent.
                    if (checkUserMobile()) {
                        deliverGoods()
                    }
                }
            }
        }
    }

    private fun checkUserMobile(): Boolean {
        if (!StringUtils.isEmpty(UserInfo.getInstance().mobile)) {
            return true
        }
        showBindMobileDialog(activity)
        return false
    }

    private fun getCheckedGoods2(): String {
        val list: MutableList<Int> = ArrayList()
        for (bean in emptyWrapper.datas) {
            if (bean.selsctor) {
                for (i in 0 until bean.nums) {
                    list.add(bean.id)
                }
            }
        }
        if (list.size == 0) {
            if (statusType == CABINET_TAB_WAIT_CLAIM) {
                ToastHelper.showShort("请选中商品后选择回收")
            } else {
                ToastHelper.showShort("请选中商品后选择开盒")
            }
            return ""
        }
        return GsonUtils.toJson(list)
    }

    /**
     * Collects one id per selected row: mg_id for recovery, id for opening. For example, two
     * selected rows give "[12,15]". With no selection it shows a toast and returns "", which
     * callers check with isEmpty.
     */
    private fun getCheckedGoods(isRecycler: Boolean): String {
        val list: MutableList<Int> = ArrayList()
        for (bean in emptyWrapper.datas) {
            if (bean.selsctor) {
                if (isRecycler) {
                    list.add(bean.mg_id)
                } else {
                    list.add(bean.id)
                }
            }
        }
        if (list.size == 0) {
            if (statusType == CABINET_TAB_WAIT_CLAIM) {
                ToastHelper.showShort("请选中商品后选择回收")
            } else {
                ToastHelper.showShort("请选中商品后选择开盒")
            }
            return ""
        }
        return GsonUtils.toJson(list)
    }

    private fun getGoodsRecyclerDetail() {
        val ids = getCheckedGoods(true)
        if (ids.isEmpty())return
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.show()
        // The tracking event is sent before the request, whatever the request's result.
        ThinkingDataEvent.eventTrack("cabinet_recovery")
        val params: MutableMap<String, String> = LinkedHashMap()
        params["ids"] = ids
        getRecoverInfo(params,object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val entity = GsonUtils.fromJson(result, RecoverInfoEntity::class.java)
                GoodsRecyclerPopup.showPopup(
                    activity,
                    (activity as BaseCompatActivity).rootView,
                    entity,
                    ids
                )
            }

            override fun onTaskFinish() {
                loadingDialog.dismiss()
            }
        })
    }

    private fun requestOpenBlindBox() {
        val ids = getCheckedGoods(false)
        if (ids.isEmpty())return
        val intent = Intent(activity, BlindBoxBuySuccessActivity::class.java)
        intent.putExtra("ids", ids)
        val blindOpenInfo = getBlindOpenInfo()
        intent.putExtra("blindBoxTypeStr", blindOpenInfo.name)
        intent.putExtra("blindBoxNum", blindOpenInfo.num)
        intent.putExtra("listImage",blindOpenInfo.listImg)
        // With SUCCESS_PAGE_TYPE_OPEN, the success screen skips the buy-only branch that shows the
        // close tip and, for several boxes, the left button.
        intent.putExtra("operateType", SUCCESS_PAGE_TYPE_OPEN) //从盒柜开盒界面进入
        startActivity(intent)
    }

    /**
     * Adds up nums over all selected rows. Name and image are kept only when exactly one row is
     * selected. Rows with nums 2 and 3 give ("", 5, ""); a single row with nums 2 gives its name,
     * 2 and its icon.
     */
    private fun getBlindOpenInfo(): BlindNumInfo {
        var selectNum = 0
        var typeName = ""
        var boxNum = 0
        var imgUrl = ""
        for (bean in emptyWrapper.datas) {
            if (bean.selsctor) {
                selectNum++
                typeName = bean.name
                boxNum += bean.nums
                imgUrl = bean.icon
            }
        }
        if (selectNum > 1) {
            typeName = ""
            imgUrl = ""
        }
        return BlindNumInfo(typeName, boxNum, imgUrl)
    }

    data class BlindNumInfo(
        val name: String,
        val num: Int,
        val listImg: String
    )

    /**
     * A page refresh event reloads the list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPage(event: PageRefreshEvent) {
        initData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPage(event: OpenBoxEvent) {
        // An opened-box event also reloads the list from page 1.
        initData()
    }

    override fun onDestroyView() {
        // Unregisters from EventBus here, matching the register call in initView.
        EventBusUtils.unRegister(this)
        super.onDestroyView()
    }

    /**
     * Builds one GoodsBuyEntity per selected row from mg_id, nums as a string and attr_conf. Any
     * selected row with show_sel_specs 1 and user_sel_specs 0 gets isTip set. If at least one row
     * needs a spec, the list scrolls to the first such row, a toast asks for a spec, and "" is
     * returned so deliverGoods stops.
     */
    private fun getCheckedGoodsInfo(): String {
        val list: MutableList<GoodsBuyEntity> = ArrayList()
        var tipPosition = -1
        for (bean in emptyWrapper.datas) {
            if (bean.selsctor) {
                val entity = GoodsBuyEntity(bean.mg_id, bean.nums.toString())
                entity.attr_conf = bean.attr_conf
                list.add(entity)
                if (bean.show_sel_specs == 1 && bean.user_sel_specs == 0) {
                    bean.isTip = true
                    if (tipPosition == -1) {
                        tipPosition = emptyWrapper.datas.indexOf(bean)
                    }
                }
            }
        }
        if (list.size == 0) {
            ToastHelper.showShort("请选中商品后选择提货")
            return ""
        }
        if (tipPosition != -1) {
            // Redrawing the whole list is needed because isTip may have changed on several rows.
            emptyWrapper.notifyDataSetChanged()
            mRecyclerView?.let {
                scrollItemToTop(it, tipPosition)
            }
            ToastHelper.showShort("请选择商品规格")
            return ""
        }
        return GsonUtils.toJson(list)
    }

    private fun scrollItemToTop(recyclerView: RecyclerView, position: Int) {
        val context = recyclerView.context

        val smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                // SNAP_TO_START lines the item's top up with the list's top. Without a layout
                // manager no scroll happens.
                return SNAP_TO_START // 或 SNAP_TO_END 以将项目滚动到底部
            }
        }
        smoothScroller.targetPosition = position
        recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
    }

    /**
     * Serialises the full selected beans for the confirmation screen. It is a separate copy from
     * the priced body sent to orderAmount.
     */
    private fun getCheckedGoodsInfoJson(): String {
        val list: MutableList<CabinetBlindBoxBean> = ArrayList()
        for (bean in emptyWrapper.datas) {
            if (bean.selsctor) {
                list.add(bean)
            }
        }
        if (list.size == 0) {
            ToastHelper.showShort("请选中商品后选择提货")
            return ""
        }
        return GsonUtils.toJson(list)
    }

    /**
     * Sends the selected goods as "body", with freight as the order type and WX pay as the payment
     * type. The server's priced result is passed to OrderConfirmationActivity.
     */
    private fun deliverGoods() {
        val body = getCheckedGoodsInfo()
        if (body.isEmpty()) return
        ThinkingDataEvent.eventTrack("cabinet_take")
        val params: MutableMap<String, String> = LinkedHashMap()
        params["body"] = body
        params["type"] = ORDER_TYPE_PAY_FREIGHT.toString()
        params["pay_type"] = ORDER_PAYMENT_WX_PAY.toString()
        orderAmount(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                //跳转提货订单登记信息界面
                val intent = Intent(activity, OrderConfirmationActivity::class.java)
                intent.putExtra("orderInfoJson", result)
                // The selection is read again when the response arrives, so it shows what is
                // selected at that moment.
                intent.putExtra("goodsInfoJson", getCheckedGoodsInfoJson())
                intent.putExtra("orderType", ORDER_TYPE_PAY_FREIGHT)
                startActivity(intent)
            }
        })
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<CabinetBlindBoxBean> {
        // A null statusType becomes 0 for the adapter.
        return BlindBoxStatusTabAdapter(statusType ?: 0)
    }

    override fun login(isLogin: Boolean) {
        //登录成功，重新登陆成功之后需要刷新界面
        initData()
    }

    /**
     * Every tab selection after the first load reloads the list from page 1.
     */
    override fun onTabSelect(position: Int) {

        if (!isLoaded) {
            return
        }
        initData()
    }

    companion object {
        /**
         * The bundle keys "title" and "type" are the ones getLayoutId reads.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int,listener: OperateMsgView?) =
            BlindBoxStatusOneTabFragment(listener).apply {
                arguments = Bundle().apply {
                    putString("title", param1)
                    putInt("type", param2)
                }
            }
    }


}
