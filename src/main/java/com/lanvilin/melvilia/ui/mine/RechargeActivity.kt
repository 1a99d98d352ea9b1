/*
 * Lets the user pick a preset recharge amount or type a custom one, choose a payment method, and
 * then open a payment web page. Each onResume calls requestData, which fills the balance label and
 * the preset list and then selects a default preset. The text watcher and the two item-click
 * listeners keep the selection in step through the shared isClick flag and the lastChecked index.
 * The confirm button calls requestPay. It builds the order from the typed amount or from the
 * preset at lastChecked, adds the payment entry at currentCheckPay, and launches
 * PayWebViewActivity with the URL the server returns.
 */
package com.lanvilin.melvilia.ui.mine

import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.getPayContentInfo
import com.lanvilin.melvilia.api.rechargeIndex
import com.lanvilin.melvilia.entity.GoodsBuyEntity
import com.lanvilin.melvilia.entity.mine.RechargeIndexEntity
import com.lanvilin.melvilia.entity.mine.RechargeModeEntity
import com.lanvilin.melvilia.entity.wallet.PaymentModeEntity
import com.lanvilin.melvilia.ui.common.PaymentModeAdapter
import com.lanvilin.melvilia.ui.mine.adapter.RechargeAdapter
import com.lanvilin.melvilia.utils.ListOptionUtil
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.ui.PayWebViewActivity
import com.melvilia.develop.utils.http.JSONUtils
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.utils.http.okhttp.MyOkHttpCallback
import com.melvilia.develop.utils.thinkingdata.ThinkingDataEvent
import com.melvilia.develop.view.LoadingDialog
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.ViewHolder
import com.melvilia.develop.view.recyclerview.wrapper.EmptyWrapper
import com.hjq.shape.layout.ShapeRecyclerView
import com.hjq.shape.view.ShapeEditText

/**
 * 充值
 */
class RechargeActivity : BaseCompatActivity(), View.OnClickListener {

    private val mStvSure: TextView by lazy {
        findViewById(R.id.stv_sure)
    }

    private val mRecyclerViewPay: ShapeRecyclerView by lazy {
        findViewById(R.id.recycler_view_pay)
    }

    private val mEtRechargeValue: ShapeEditText by lazy {
        findViewById(R.id.et_recharge_value)
    }

    private val mRecyclerView: RecyclerView by lazy {
        findViewById(R.id.recycler_view)
    }

    private val mTvUserMoney: TextView by lazy {
        findViewById(R.id.tv_user_money)
    }

    private val payEmptyWrapper: EmptyWrapper<PaymentModeEntity> by lazy {
        EmptyWrapper<PaymentModeEntity>(PaymentModeAdapter())
    }

    private val rechargeEmptyWrapper: EmptyWrapper<RechargeModeEntity> by lazy {
        EmptyWrapper<RechargeModeEntity>(RechargeAdapter())
    }

    /**
     * Set just before the code clears the input field itself, so the next afterTextChanged call
     * only resets this flag and does not change the preset selection.
     */
    private var isClick = true

    override fun getLayoutId(): Int {
        // Pan mode moves the window instead of resizing the layout when the keyboard opens over
        // the amount field.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        return R.layout.activity_recharge
    }

    override fun initView() {
        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerViewPay)
        mRecyclerViewPay.adapter = payEmptyWrapper
        // The payment methods come from ListOptionUtil, not the server. Because currentCheckPay
        // starts at 0, requestPay uses the first entry until another one is tapped.
        payEmptyWrapper.itemManager.replaceAllItem(ListOptionUtil.initPaymentModeList(0))
        // Preset amounts show in a three-column grid with 13f spacing.
        RecyclerViewUtils.setGridLayoutManager(
            mRecyclerView,
            3,
            13f,
            false
        )
        mRecyclerView.adapter = rechargeEmptyWrapper
    }

    private fun requestData() {
        val loadingDialog = LoadingDialog(activity, false)
        loadingDialog.show()
        rechargeIndex(linkedMapOf(), object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val rechargeIndexEntity = GsonUtils.fromJson(result, RechargeIndexEntity::class.java)
                rechargeIndexEntity?.let {
                    // For example, a my_coin of 12.5 is shown as "¥12.50".
                    BaseCompatActivity.setText(mTvUserMoney, "¥%.2f".format(rechargeIndexEntity.my_coin))
                }
                rechargeEmptyWrapper.setDatas(rechargeIndexEntity.list)
                // With no custom amount typed, the field is cleared under isClick and preset 0 is
                // selected, which also resets lastChecked to 0. If a custom amount is present, it
                // is kept and the new list is only redrawn, with nothing checked.
                if (mEtRechargeValue.text.toString().isEmpty()) {
                    isClick = true
                    mEtRechargeValue.setText("")
                    checkedItem(0)
                } else {
                    rechargeEmptyWrapper.notifyDataSetChanged()
                }
            }

            override fun onTaskFinish() {
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * Index of the last chosen preset. It is kept while a custom amount is typed, so clearing the
     * field restores that preset, and requestPay uses it when the field is empty.
     */
    private var lastChecked = 0

    /**
     * Unchecks every preset, then checks position, unless position is -1, which leaves none
     * checked and lastChecked unchanged. It returns early on an empty list. For example,
     * checkedItem(2) checks item 2 and sets lastChecked to 2.
     */
    private fun checkedItem(position: Int) {
        if (rechargeEmptyWrapper.datas.size == 0) {
            return
        }
        rechargeEmptyWrapper.datas.forEach {
            it.check = false
        }
        if (position != -1){
            rechargeEmptyWrapper.datas[position].check = true
            lastChecked = position
        }
        rechargeEmptyWrapper.notifyDataSetChanged()
    }

    private var checkRechargeMode: RechargeModeEntity? = null
    /**
     * Index into the payment list, changed only by the payment item-click listener.
     */
    private var currentCheckPay = 0

    override fun initListener() {
        mEtRechargeValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Typing drops the preset selection, and emptying the field brings it back. For
            // example, with preset 1 checked, typing "50" unchecks all presets while lastChecked
            // stays 1, and deleting the text checks preset 1 again.
            override fun afterTextChanged(s: Editable?) {
                if (isClick){
                    isClick = false
                    return
                }
                if (s.toString().isEmpty()){
                    checkedItem(lastChecked)
                }else{
                    checkedItem(-1)
                }
            }
        })
        setOnClick(mStvSure, this)
        rechargeEmptyWrapper.setOnItemClickListener(object : BaseSimpleRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(viewHolder: ViewHolder, position: Int) {
                val rechargeModeEntity = rechargeEmptyWrapper.datas[position]
                // Tapping the preset that is already checked sends no tracking event and leaves
                // the field as it is.
                if (rechargeModeEntity.check) {
                    return
                }
                val argumentsData: MutableMap<String, Any?> = ArrayMap()
                argumentsData["coin_gear"] = rechargeModeEntity.coin
                ThinkingDataEvent.eventTrack("recharge_gear", argumentsData)
                // The flag is raised before the field is cleared, so the watcher skips this change
                // instead of calling checkedItem(lastChecked) with the old index.
                isClick = true
                mEtRechargeValue.setText("")
                checkedItem(position)
            }
        })

        payEmptyWrapper.setOnItemClickListener(object : BaseSimpleRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(viewHolder: ViewHolder, position: Int) {
                val paymentModeEntity = payEmptyWrapper.datas[position]
                // Gives single selection among payment methods and records the chosen index for
                // requestPay.
                if (paymentModeEntity.check) {
                    return
                }
                payEmptyWrapper.datas.forEach {
                    it.check = false
                }
                currentCheckPay = position
                paymentModeEntity.check = true
                payEmptyWrapper.notifyDataSetChanged()
            }
        })
    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.stv_sure -> {
                requestPay()
            }
        }
    }

    private fun requestPay() {
        val loadingDialog = LoadingDialog(activity, false)
        loadingDialog.show()
        val params = mutableMapOf<String, String>()
        val orderEntities = mutableListOf<GoodsBuyEntity>()
        val string = mEtRechargeValue.text.toString()
        // An empty field orders the preset at lastChecked, with its coin value sent as text.
        // Otherwise the typed text is sent as the amount, and it is parsed with toInt only for the
        // tracking event.
        if (string.isEmpty()){
            val coin = rechargeEmptyWrapper.datas[lastChecked].coin
            orderEntities.add(GoodsBuyEntity(0, coin.toString()))
            val argumentsData: MutableMap<String, Any?> = ArrayMap()
            argumentsData["recharge_gear"] = coin
            ThinkingDataEvent.eventTrack("recharge_buy", argumentsData)
        }else{
            orderEntities.add(GoodsBuyEntity(0, string))
            val argumentsData: MutableMap<String, Any?> = ArrayMap()
            argumentsData["custom_gear"] = string.toInt()
            ThinkingDataEvent.eventTrack("recharge_custom_gear", argumentsData)
        }

        // The order body is a JSON array holding one GoodsBuyEntity, sent as the "body" string
        // alongside the fixed members_address_id and type values.
        val body = GsonUtils.toJson(orderEntities)
        params["body"] = body
        params["members_address_id"] = "0"
        params["type"] = "3"
        // The payment type is the typeMode of the entry the user selected, sent as a string.
        params["pay_type"] = payEmptyWrapper.datas[currentCheckPay].typeMode.toString()
        getPayContentInfo(
            params,
            object : MyOkHttpCallback() {
                override fun onSuccessNoCode(result: String) {
                    // The response's data object must contain a "content" string, which is opened
                    // as the payment page URL.
                    val data = JSONUtils.formatJSONObjectWithData(result)
                    val payUrl = data.getString("content")
                    PayWebViewActivity.launch(getActivity(), payUrl)
                }

                override fun onTaskFinish() {
                    loadingDialog.dismiss()
                }
            })
    }

    /**
     * Reloading here refreshes the balance and presets each time the screen returns, for example
     * after the payment page closes.
     */
    override fun onResume() {
        super.onResume()
        requestData()
    }

    override fun title(): String {
        return "充值"
    }
}
