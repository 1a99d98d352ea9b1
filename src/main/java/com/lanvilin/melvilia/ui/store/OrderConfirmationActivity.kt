/*
 * Shows an order before payment, lets the user pick a payment mode, coupon and shipping address,
 * then asks the server for payment content and either finishes or opens a web payment page.
 * initView parses the "orderInfoJson" and "goodsInfoJson" extras according to orderType, fills the
 * goods list and price labels, and registers the coupon picker launcher. initListener wires the
 * clicks and ties the confirm button's enabled state to the user-name label. initData loads the
 * default address for types other than blind box. payment() builds the request map from the goods
 * rows, the selected address, the checked payment mode and the coupon id kept in
 * mTvCouponName.tag. onActivityResult handles the address picker and the payment page.
 */
package com.lanvilin.melvilia.ui.store

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.addressList
import com.lanvilin.melvilia.api.configWd
import com.lanvilin.melvilia.api.getPayContentInfo
import com.lanvilin.melvilia.config.CABINET_TAB_WAIT_CLAIM
import com.lanvilin.melvilia.config.ADDRESS_PAGE_FROM_ORDER_CONFIRMATION
import com.lanvilin.melvilia.config.DELETE_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.melvilia.config.ORDER_PAYMENT_ALIPAY
import com.lanvilin.melvilia.config.ORDER_TYPE_BEAN_COMMODITY
import com.lanvilin.melvilia.config.ORDER_TYPE_BLIND_BOX
import com.lanvilin.melvilia.config.ORDER_TYPE_CASH_COMMODITY
import com.lanvilin.melvilia.config.ORDER_TYPE_PAY_FREIGHT
import com.lanvilin.melvilia.config.PAY_REQUEST_ACTIVITY
import com.lanvilin.melvilia.config.PAY_SELECT_COUPON_RESULT_CODE
import com.lanvilin.melvilia.config.PAY_SUCCESS_FINISH_ACTIVITY
import com.lanvilin.melvilia.config.SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE
import com.lanvilin.melvilia.config.SELECTOR_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.melvilia.config.SUCCESS_PAGE_TYPE_BUY
import com.lanvilin.melvilia.entity.AddressEntity
import com.lanvilin.melvilia.entity.GoodsBuyEntity
import com.lanvilin.melvilia.entity.PaySuccess
import com.lanvilin.melvilia.entity.blind_box.H5BlindBoxEntity
import com.lanvilin.melvilia.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.melvilia.entity.common.ComListT
import com.lanvilin.melvilia.entity.eventbus.BoxBuySuccess
import com.lanvilin.melvilia.entity.eventbus.BoxTabEvent
import com.lanvilin.melvilia.entity.mine.CouponEntity
import com.lanvilin.melvilia.entity.store.OrderGoodsBean
import com.lanvilin.melvilia.entity.store.OrderIndexEntity
import com.lanvilin.melvilia.entity.wallet.PaymentModeEntity
import com.lanvilin.melvilia.ui.blindbox.BlindBoxBuySuccessActivity
import com.lanvilin.melvilia.ui.common.PaymentModeAdapter
import com.lanvilin.melvilia.ui.mine.MyCanUserCouponActivity
import com.lanvilin.melvilia.ui.mine.MyShippingAddressActivity
import com.lanvilin.melvilia.ui.mine.adapter.getAmountString
import com.lanvilin.melvilia.ui.store.adapter.StoreOrderGoodsAdapter
import com.lanvilin.melvilia.utils.ListOptionUtil
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.ui.PayWebViewActivity
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.eventbus.PageRefreshEvent
import com.melvilia.develop.utils.eventbus.TabSelectedEvent
import com.melvilia.develop.utils.http.JSONUtils
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.utils.http.okhttp.MyOkHttpCallback
import com.melvilia.develop.view.LoadingDialog
import com.melvilia.develop.view.ToastHelper
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.ViewHolder
import com.melvilia.develop.view.recyclerview.wrapper.EmptyWrapper
import com.google.gson.reflect.TypeToken
import com.hjq.shape.layout.ShapeRecyclerView
import com.hjq.shape.view.ShapeTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements View.OnClickListener so that a single onClick dispatches the confirm button, the
 * coupon row and the address row by view id.
 */
class OrderConfirmationActivity : BaseCompatActivity(), View.OnClickListener {

    private val mStvSure by lazy {
        findViewById<ShapeTextView>(R.id.stv_sure)
    }

    private val mTvTipContent by lazy {
        findViewById<TextView>(R.id.tv_tip_content)
    }

    private val mIvPaymentModeWx by lazy {
        findViewById<ImageView>(R.id.iv_payment_check)
    }
    private val mTvTotalPrice by lazy {
        findViewById<TextView>(R.id.tv_total_price)
    }

    private val mTvTotalPriceTip by lazy {
        findViewById<TextView>(R.id.tv_total_price_tip)
    }
    private val mTvFreight by lazy {
        findViewById<TextView>(R.id.tv_freight)
    }
    private val mTvFreightTip by lazy {
        findViewById<TextView>(R.id.tv_freight_tip)
    }
    private val mTvGoodPrice by lazy {
        findViewById<TextView>(R.id.tv_good_price)
    }
    private val mTvGoodPriceTip by lazy {
        findViewById<TextView>(R.id.tv_good_price_tip)
    }
    private val mTvUserCoupon by lazy {
        findViewById<TextView>(R.id.tv_user_coupon)
    }
    private val mTvUserAddress by lazy {
        findViewById<TextView>(R.id.tv_user_address)
    }

    private val mTvUserName by lazy {
        findViewById<TextView>(R.id.tv_user_name)
    }
    private val mRecyclerView by lazy {
        findViewById<ShapeRecyclerView>(R.id.recycler_view)
    }

    private val mNestedScrollView by lazy {
        findViewById<NestedScrollView>(R.id.sv_order_info)
    }

    private val mLlCouponContain by lazy {
        findViewById<LinearLayout>(R.id.ll_coupon_contain)
    }

    private val mTvCouponName by lazy {
        findViewById<ShapeTextView>(R.id.tv_coupon_name)
    }

    private val mTvCouponTip by lazy {
        findViewById<ShapeTextView>(R.id.tv_coupon_tip)
    }

    /**
     * Read once from the "orderType" extra; a missing extra falls back to
     * ORDER_TYPE_CASH_COMMODITY. The value picks the initView branch, the coupon type, the payment
     * mode list and the goods adapter's layout.
     */
    private val orderType: Int by lazy {
        intent.getIntExtra("orderType", ORDER_TYPE_CASH_COMMODITY)
    }

    /**
     * Null when the extra is absent or fails to parse; every branch reads it through ?.run, so in
     * that case the price labels keep their layout text and some branches add no goods row.
     */
    private var orderIndexEntity: OrderIndexEntity? = null
    /**
     * Its datas are what payment() turns into the request body, and for blind boxes its first row
     * feeds the success page.
     */
    private val goodsEmptyWrapper by lazy {
        EmptyWrapper(
            StoreOrderGoodsAdapter(orderType)
        )
    }
    private val mRecyclerViewPay by lazy {
        findViewById<ShapeRecyclerView>(R.id.recycler_view_pay)
    }
    /**
     * Holds the payment modes with a check flag; ListOptionUtil.getCheckedPayment reads the
     * checked one for the coupon rule and for pay_type.
     */
    private val payEmptyWrapper by lazy {
        EmptyWrapper(PaymentModeAdapter())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_confirmation
    }

    override fun title(): String {
        return "确定支付"
    }

    /**
     * Set by initData's default address or by the address picker; its id is sent as
     * members_address_id for every type except blind box.
     */
    private var mAddressEntity: AddressEntity? = null

    /**
     * Coupon count from the server, kept so the "N coupons available" text can be restored when a
     * coupon is dropped on a payment-mode change.
     */
    private var mCouponNum: Int = 0

    /**
     * Goods subtotal sent as "amount" to the coupon picker; only the blind-box and default
     * branches set it, so it stays 0 for the other types.
     */
    private var mGoodsPrice: Float = 0f

    /**
     * Order total before any coupon. The coupon discount is always computed from this value, not
     * from the displayed text, so picking a second coupon replaces the first discount instead of
     * stacking on it.
     */
    private var mTotalPrice: Float = 0f


    override fun initView() {
        // Wrapped in try so that malformed JSON leaves the entity null instead of crashing the
        // page.
        orderIndexEntity = try {
            GsonUtils.fromJson<OrderIndexEntity?>(
                intent.getStringExtra("orderInfoJson"),
                OrderIndexEntity::class.java
            )
        } catch (e: Exception) {
            null
        }

        val datas = mutableListOf<OrderGoodsBean>()

        when (orderType) {
            // No address is needed, so the address and freight views are hidden and the confirm
            // button is enabled at once; other types enable it only through the TextWatcher on the
            // user-name label. The buying tip is fetched remotely by key.
            ORDER_TYPE_BLIND_BOX -> {//2 盲盒商品
                showBlindBoxForKey("cfg_buying_tips")
                mLlCouponContain.visibility = View.VISIBLE
                findViewById<View>(R.id.ll_address_contain).visibility = View.GONE
                findViewById<View>(R.id.tv_freight_tip).visibility = View.GONE
                findViewById<View>(R.id.tv_freight).visibility = View.GONE
                enableSure(true)
                // Unlike orderInfoJson, this parse is not wrapped in try, and the result is used
                // without a null check.
                val goodsBean = GsonUtils.fromJson<H5BlindBoxEntity>(
                    intent.getStringExtra("goodsInfoJson"),
                    H5BlindBoxEntity::class.java
                )
                // Built as the single row of a blind-box order; payment() later reads datas[0] as
                // this bean.
                val bean = OrderGoodsBean(
                    goodsBean.box_id,
                    0,
                    "",
                    goodsBean.icon,
                    goodsBean.name,
                    goodsBean.num.toString(),
                    getAmountString(goodsBean.price),
                    goodsBean.attr_conf
                ).apply {
                    // The chosen icon is what the success page and BoxBuySuccess receive as the
                    // list image.
                    this.list_buy_icon = when (goodsBean.num) {//列表界面的图，选择几抽切换
                        5    -> {
                            goodsBean.icon_5
                        }
                        10   -> {
                            goodsBean.icon_10
                        }
                        else -> {
                            goodsBean.icon
                        }
                    }
                }
                datas.add(bean)
                // A nonzero count shows the count tip with an empty coupon name; zero hides the
                // tip and shows the "none available" text. The default branch repeats the same
                // logic.
                orderIndexEntity?.run {
                    mCouponNum = coupon_num
                    if (mCouponNum != 0) {
                        mTvCouponTip.visibility = View.VISIBLE
                        setText(mTvCouponTip, "${mCouponNum}张优惠券可用")
                        setText(mTvCouponName, "")

                    } else {
                        mTvCouponTip.visibility = View.GONE
                        setText(mTvCouponName, "暂无优惠券可用")
                    }
                    // Blind-box prices come straight from server amounts: goods_amount for the
                    // subtotal and order_amount for the total. The fare is still formatted,
                    // although its views are hidden.
                    mTvGoodPrice.text = "¥%s".format(getAmountString(goods_amount))
                    mGoodsPrice = goods_amount
                    mTvTotalPrice.text = "¥%s".format(getAmountString(order_amount))
                    mTotalPrice = order_amount
                    mTvFreight.text = "¥%s".format(getAmountString(fare))
                    // The tip is set here as plain text, and showBlindBoxForKey's callback renders
                    // HTML into the same view; whichever of the two runs last is what stays
                    // visible.
                    if (!StringUtils.isEmpty(buy_tips)) {
                        findViewById<View>(R.id.ll_buy_tip_contain).visibility = View.VISIBLE
                        mTvTipContent.text = buy_tips
                    }
                }
            }

            // The coupon row is never made visible here, so mGoodsPrice and mCouponNum stay 0. The
            // displayed total, and the mTotalPrice base, is the fare alone.
            ORDER_TYPE_BEAN_COMMODITY -> {
                orderIndexEntity?.run {
                    datas.add(
                        OrderGoodsBean(
                            id,
                            0,
                            getAmountString(integral_price),
                            list_image,
                            name,
                            nums,
                            sell_price,
                            attr_conf
                        )
                    )
                    showBlindBoxTip(buy_tips)
                }

                //纯运费界面，不需要优惠券了
                mTvGoodPrice.text = "¥0"
                orderIndexEntity?.run {
                    mTvFreight.text = "¥%s".format(getAmountString(fare))
                    mTvTotalPrice.text = "¥%s".format(getAmountString(fare))
                    mTotalPrice = fare
                }

            }

            // goodsInfoJson holds a JSON list of cabinet items, and each item becomes one row
            // carrying its mg_id. A missing or empty string yields no rows.
            ORDER_TYPE_PAY_FREIGHT -> {
                intent.getStringExtra("goodsInfoJson")?.apply {
                    if (isNotEmpty()) {
                        val beans =
                            GsonUtils.fromJson<MutableList<CabinetBlindBoxBean>>(
                                this,
                                object : TypeToken<MutableList<CabinetBlindBoxBean?>?>() {}.type
                            )
                        beans.forEach {
                            datas.add(OrderGoodsBean(
                                it.id,
                                it.mg_id,
                                it.bean_amount.toString(),
                                it.icon,
                                it.name,
                                it.nums.toString(),
                                getAmountString(it.order_amount),
                                it.attr_conf
                            ))
                        }
                    }

                }

                // The goods price label shows integral_price here, while mGoodsPrice is left at 0.
                orderIndexEntity?.run {
                    mTvGoodPrice.text = "¥%s".format(getAmountString(integral_price))
                    mTvTotalPrice.text = "¥%s".format(getAmountString(order_amount))
                    mTotalPrice = order_amount
                    mTvFreight.text = "¥%s".format(getAmountString(fare))
                    showBlindBoxTip(buy_tips)

                }
            }
            else -> {
                // Default (cash-commodity) path: one row from orderIndexEntity, the coupon row
                // shown, and the subtotal computed locally.
                mLlCouponContain.visibility = View.VISIBLE
                orderIndexEntity?.run {
                    datas.add(
                        OrderGoodsBean(
                            id,
                            0,
                            getAmountString(integral_price),
                            list_image,
                            name,
                            nums,
                            sell_price,
                            attr_conf
                        )
                    )
                    showBlindBoxTip(buy_tips)
                }
                orderIndexEntity?.run {
                    mCouponNum = coupon_num
                    if (mCouponNum != 0) {
                        mTvCouponTip.visibility = View.VISIBLE
                        setText(mTvCouponTip, "${mCouponNum}张优惠券可用")
                        setText(mTvCouponName, "")

                    } else {
                        mTvCouponTip.visibility = View.GONE
                        setText(mTvCouponName, "暂无优惠券可用")
                    }
                    // sell_price and nums are strings parsed with toFloat, which throws
                    // NumberFormatException on non-numeric text. For example, "12.5" × "2" gives
                    // 25.0, used for both the label and mGoodsPrice.
                    mTvGoodPrice.text = "¥%s".format(getAmountString(sell_price.toFloat() * nums.toFloat()))
                    mGoodsPrice = sell_price.toFloat() * nums.toFloat()
                    mTvTotalPrice.text = "¥%s".format(getAmountString(order_amount))
                    mTotalPrice = order_amount
                    mTvFreight.text = "¥%s".format(getAmountString(fare))
                }
            }
        }

        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerView)
        mRecyclerView.adapter = goodsEmptyWrapper
        // Every branch fills datas before this point, so the list is replaced in one step; an
        // empty list leaves the EmptyWrapper to show its empty state.
        goodsEmptyWrapper.itemManager.replaceAllItem(datas)
        mRecyclerView.visibility = View.VISIBLE

        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerViewPay)
        mRecyclerViewPay.adapter = payEmptyWrapper
        // The available payment modes depend on orderType; which one starts checked is decided
        // inside ListOptionUtil.
        payEmptyWrapper.itemManager.replaceAllItem(ListOptionUtil.initPaymentModeList(orderType))

        // 选好优惠券后显示优惠金额并重新计算总价
        selectCouponActivityResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == PAY_SELECT_COUPON_RESULT_CODE) {
                    // Any other result code, or an extra that is not a CouponEntity, leaves the
                    // coupon state unchanged.
                    val coupon = result.data?.getSerializableExtra("coupon")
                    if (coupon is CouponEntity) {
                        mTvCouponName.text = "-%s元".format(getAmountString(coupon.money))
                        // The tag holds the coupon id; payment() sends it as cm_id, and a switch
                        // to a non-ORDER_PAYMENT_ALIPAY mode clears it.
                        mTvCouponName.tag = coupon.id
                        // The total is clamped at zero. For example, mTotalPrice 30 with money 10
                        // shows 20, while money 50 shows 0 rather than -20.
                        mTvTotalPrice.text =
                            "¥%s".format(getAmountString(0f.coerceAtLeast(mTotalPrice - coupon.money)))
                        setOrClearCoupon(true)
                    }
                }
            }

    }

    /**
     * A null or empty tip leaves the tip container hidden; otherwise the text is rendered as HTML.
     */
    private fun showBlindBoxTip(buyTip: String?) {
        if (StringUtils.isEmpty(buyTip)) {
            return
        }
        findViewById<View>(R.id.ll_buy_tip_contain).visibility = View.VISIBLE
        mTvTipContent.text = Html.fromHtml(buyTip)
    }

    /**
     * Asks the config endpoint for the given key and shows the "content" field of the response as
     * HTML. Empty content keeps the container hidden; failures fall through to MyGsonCallback's
     * own handling.
     */
    private fun showBlindBoxForKey(key: String) {
        val map = mutableMapOf<String, String>()
        map["key"] = key

        configWd(map, object : MyGsonCallback() {
            override fun onSuccessNoCode(response: String?) {
                val content = JSONUtils.formatJSONObject(response).optString("content")
                if (StringUtils.isEmpty(content)) {
                    return
                }
                findViewById<View>(R.id.ll_buy_tip_contain).visibility = View.VISIBLE
                mTvTipContent.text = Html.fromHtml(content)
            }
        })
    }


    /**
     * Null until initView registers it; onClick launches through ?. so it does nothing before
     * then.
     */
    var selectCouponActivityResult: ActivityResultLauncher<Intent>? = null

    /**
     * true hides the count tip and colors the coupon name red to mark an applied discount; false
     * shows the tip again and blanks the name. The red color is not reset on clear.
     */
    fun setOrClearCoupon(setOrClear: Boolean) {
        if (setOrClear) {
            mTvCouponTip.visibility = View.GONE
            mTvCouponName.setTextColor(Color.parseColor("#ff4a4a"))
        } else {
            mTvCouponTip.visibility = View.VISIBLE
            mTvCouponName.text = ""
        }

    }

    override fun initListener() {
        setOnClick(mStvSure, this)

        // The user-name label is only filled from an address, so loading or picking an address
        // enables payment. Blanking it after the address is deleted disables payment and shows the
        // address tip via enableSure.
        mTvUserName.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                enableSure(s.toString().isNotEmpty())
            }
        })
        mLlCouponContain.setOnClickListener(this)
        findViewById<View>(R.id.ll_address_contain).setOnClickListener(this)

        // Tapping the already checked mode does nothing. Otherwise all modes are unchecked and the
        // tapped one becomes checked.
        payEmptyWrapper.setOnItemClickListener(object : BaseSimpleRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(holder: ViewHolder?, position: Int) {
                val bean = payEmptyWrapper.datas[position]
                if (bean.check) {
                    return
                }
                payEmptyWrapper.datas.forEach {
                    it.check = false
                }

                // Coupons apply only to ORDER_PAYMENT_ALIPAY. Switching to another mode drops an
                // applied coupon: the tag is cleared, the undiscounted mTotalPrice is shown again
                // and a toast explains why.
                if (mTvCouponName.tag != null && bean.typeMode != ORDER_PAYMENT_ALIPAY) {
                    mTvCouponTip.visibility = View.VISIBLE
                    setText(mTvCouponTip, "${mCouponNum}张优惠券可用")
                    setText(mTvCouponName, "")
                    mTvCouponName.tag = null
                    mTvTotalPrice.text = "¥%s".format(getAmountString(mTotalPrice))
                    ToastHelper.showShort("优惠券仅支持现金支付")
                    setOrClearCoupon(false)
                }
                bean.check = true
                payEmptyWrapper.notifyDataSetChanged()

            }
        })

    }


    override fun onClick(v: View) {
        // Repeated taps that isDoubleClick() reports are ignored, so one press of the confirm
        // button cannot start two payment requests.
        if (isDoubleClick()) return
        when (v.id) {
            R.id.stv_sure           -> {
                payment()
            }
            R.id.ll_coupon_contain  -> {
                // The same ORDER_PAYMENT_ALIPAY rule as the payment-mode listener, checked before
                // the picker opens.
                if (ListOptionUtil.getCheckedPayment(payEmptyWrapper.datas) != ORDER_PAYMENT_ALIPAY) {
                    ToastHelper.showShort("仅现金支付可使用优惠券")
                    return
                }
                val intent = Intent(this, MyCanUserCouponActivity::class.java)
                // Blind-box orders ask for coupon type "2"; every other type asks for "1". The
                // subtotal goes along as "amount".
                val couponType = if (orderType == ORDER_TYPE_BLIND_BOX) "2" else "1"
                intent.putExtra("amount", getAmountString(mGoodsPrice))
                intent.putExtra("type", couponType)
                selectCouponActivityResult?.launch(intent)
            }
            R.id.ll_address_contain -> {
                val intent = Intent(this, MyShippingAddressActivity::class.java)
                intent.putExtra("addressOperateType", ADDRESS_PAGE_FROM_ORDER_CONFIRMATION)//选择地址
                // Uses the older startActivityForResult, whose result is handled in
                // onActivityResult under SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE.
                startActivityForResult(intent, SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE)
            }
        }
    }

    override fun initData() {
        // Blind-box orders need no address, so the address request is skipped.
        if (orderType == ORDER_TYPE_BLIND_BOX) {//盲盒商品
            return
        }
        addressList(object : MyGsonCallback() {

            override fun onSuccessNoCode(response: String) {
                var defaultAddress: AddressEntity? = null
                val datas =
                    GsonUtils.fromJson<ComListT<AddressEntity>>(
                        response,
                        object : TypeToken<ComListT<AddressEntity>>() {}.type
                    )
                // A null or empty list returns early, leaving the name blank and the confirm
                // button disabled.
                val addresses = datas?.list
                if (addresses.isNullOrEmpty()) {
                    return
                }
                // The first address is the fallback, replaced by the first one with is_default ==
                // 1, where the loop stops. For example, [A, B(default), C] gives B, and [A, C]
                // with no default gives A.
                for (address in addresses) {
                    if (defaultAddress == null) {
                        defaultAddress = address
                    }
                    if (address.is_default == 1) {
                        defaultAddress = address
                        break
                    }
                }

                defaultAddress?.also {
                    mAddressEntity = it
                    setText(mTvUserName, "${it.user_name}  ${it.mobile}")
                    setText(mTvUserAddress, it.address)
                }
            }
        })
    }


    /**
     * Builds the order request, shows a loading dialog until the server answers, and then branches
     * on whether the response carries a payment URL.
     */
    private fun payment() {
        val dialog = LoadingDialog(activity, false)
        dialog.show()
        val map = mutableMapOf<String, String>()
        val bodys = mutableListOf<GoodsBuyEntity>()
        goodsEmptyWrapper.datas.forEach {
            // Freight-payment rows are identified by mg_id; all other rows by id.
            val id = if (orderType == ORDER_TYPE_PAY_FREIGHT) {
                it.mg_id
            } else {
                it.id
            }
            bodys.add(GoodsBuyEntity(id, it.sell_num).apply {
                this.attr_conf = it.attr_conf
            })
        }
        map["body"] = GsonUtils.toJson(bodys)
        // Blind-box orders send "0" because no address is loaded for them.
        map["members_address_id"] = if (orderType == ORDER_TYPE_BLIND_BOX) {
            "0"
        } else {
            mAddressEntity?.id.toString()
        }
        map["type"] = orderType.toString()
        // cm_id is sent only while a coupon is applied, that is, while the tag holds its id.
        if (mTvCouponName.tag != null) {
            map["cm_id"] = mTvCouponName.tag.toString()
        }
        map["pay_type"] = ListOptionUtil.getCheckedPayment(payEmptyWrapper.datas).toString()

        getPayContentInfo(map, object : MyOkHttpCallback() {
            override fun onSuccessNoCode(response: String) {

                dialog.dismiss()
                val jsonObj = JSONUtils.formatJSONObjectWithData(response)
                val url = jsonObj.getString("content")
                val orderNo = jsonObj.getString("order_no")

                // An empty content means the order was settled without an external payment page,
                // so success is handled here directly.
                if (StringUtils.isEmpty(url)) {
                    EventBusUtils.post(PageRefreshEvent())
                    if (orderType == ORDER_TYPE_BLIND_BOX) {
                        ToastHelper.showShort("购买成功")
                        // Switches the app to tab 1, and 300 ms later posts the cabinet tab event,
                        // so the tab switch comes first.
                        EventBusUtils.post(
                            TabSelectedEvent(
                                1
                            )
                        )
                        mTvFreight.postDelayed({
                            EventBusUtils.post(
                                BoxTabEvent(CABINET_TAB_WAIT_CLAIM)
                            )
                        }, 300)
                        val intent = Intent(
                            activity, BlindBoxBuySuccessActivity::class.java
                        )
                        // Index 0 is the single row that initView builds for blind-box orders.
                        val buySuccessBean = goodsEmptyWrapper.datas[0]
                        // Wrapped in brackets to form a one-element list, e.g. id 42 becomes
                        // "[42]".
                        intent.putExtra("ids", "[" + buySuccessBean.id + "]")
                        intent.putExtra("blindBoxTypeStr", buySuccessBean.name)
                        intent.putExtra("blindBoxNum", buySuccessBean.sell_num.toInt())
                        intent.putExtra("listImage", buySuccessBean.list_buy_icon)
                        intent.putExtra("operateType", SUCCESS_PAGE_TYPE_BUY)
                        startActivity(intent)
                        finish()

                    } else {
                        ToastHelper.showShort("支付成功")
                        finish()
                    }
                    return
                }

                val intent = Intent()
                intent.setClass(
                    activity, PayWebViewActivity::class.java
                )
                intent.putExtra("url", url)//跳转到支付页面
                intent.putExtra("payOrderType", this@OrderConfirmationActivity.orderType)

                // For blind boxes, the payment page also receives the order number, name, icon and
                // count as BoxBuySuccess JSON.
                if (orderType == ORDER_TYPE_BLIND_BOX) {
                    val buySuccessBean = goodsEmptyWrapper.datas[0]
                    intent.putExtra(
                        "boxInfoJson",
                        GsonUtils.toJson(
                            BoxBuySuccess(
                                orderNo,
                                buySuccessBean.name,
                                buySuccessBean.list_buy_icon,
                                buySuccessBean.sell_num
                            )
                        )
                    )
                }

                // The payment page's PAY_SUCCESS_FINISH_ACTIVITY result closes this page in
                // onActivityResult.
                startActivityForResult(intent, PAY_REQUEST_ACTIVITY)

            }

            // The dialog is dismissed here as well, so a failed request does not leave the loading
            // dialog on screen.
            override fun onFailure(errorCode: String, errorInfo: String) {
                super.onFailure(errorCode, errorInfo)
                dialog.dismiss()
            }
        })
    }

    /**
     * 页面关闭
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pageClose(pay_success: PaySuccess?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful payment closes the page before any other request code is checked.
        if (requestCode == PAY_REQUEST_ACTIVITY && resultCode == PAY_SUCCESS_FINISH_ACTIVITY) {
            finish()
            return
        }
        when (requestCode) {
            SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE -> {
                //选择地址 == 1
                if (resultCode == SELECTOR_SHIPPING_ADDRESS_RESULT_CODE) {
                    // The extra is cast to AddressEntity without a type check.
                    val addressBean = data?.getSerializableExtra("addressBean")
                    addressBean?.let {
                        (it as AddressEntity).apply {
                            mAddressEntity = this
                            setText(mTvUserName, "${this.user_name}  ${this.mobile}")
                            setText(mTvUserAddress, this.address)
                        }
                    }
                } else if (resultCode == DELETE_SHIPPING_ADDRESS_RESULT_CODE) {
                    //3是删除了地址
                    if (mAddressEntity != null) {
                        // deleteAddressId is a comma-separated id list. For example, with "3,7"
                        // and the current address id 7, the name and address are blanked, which
                        // disables the confirm button; mAddressEntity itself stays set.
                        val deleteIds = data?.getStringExtra("deleteAddressId")
                        deleteIds?.let {
                            if (it.split(",").contains(mAddressEntity!!.id.toString())) {
                                setText(mTvUserName, "")
                                setText(mTvUserAddress, "")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches the confirm button between a purple gradient (enabled) and a grey one (disabled).
     * It also shows the address tip while disabled and hides it while enabled.
     */
    private fun enableSure(enable: Boolean) {
        val startColor = Color.parseColor(if (enable) "#EA95FF" else "#868686")
        val endColor = Color.parseColor(if (enable) "#8164EB" else "#A2A2A2")
        mStvSure.shapeDrawableBuilder.setGradientColors(
            intArrayOf(startColor, endColor)
        )
        mStvSure.shapeDrawableBuilder.setAngle(0)
        // Gradient colors and angle take effect only once intoBackground applies the builder to
        // the view.
        mStvSure.shapeDrawableBuilder.intoBackground()
        mStvSure.isEnabled = enable
        findViewById<View>(R.id.tv_address_tip).visibility = if (enable) View.GONE else View.VISIBLE
    }

}
