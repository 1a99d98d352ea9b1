/*
 * Builds and shows modal dialogs for an award notice, an out-of-stock goods exchange, two profile
 * options and a blind-box purchase result. Each public function inflates a layout into a Dialog
 * with a shared style, wires its buttons and hands it to setFullScreenDialog. Only two of them
 * reach the network, through the private helpers below. The exchange dialog calls exchangeSubmit,
 * which posts EventBus refresh events on success. The purchase dialog calls getOrderInfo, which
 * starts OpenBoxAnimationActivity.
 */
package com.lanvilin.melvilia.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.cabinetGoodsRecover
import com.lanvilin.melvilia.api.getOrderInfoForOrderNum
import com.lanvilin.melvilia.entity.GoodsExchangeEntity
import com.lanvilin.melvilia.entity.eventbus.BoxBuySuccess
import com.lanvilin.melvilia.entity.eventbus.UpdateCurrentBalance
import com.lanvilin.melvilia.ui.blindbox.OpenBoxAnimationActivity
import com.melvilia.develop.utils.CommonUtils
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.eventbus.PageRefreshEvent
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.utils.http.JSONUtils
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.LoadingDialog
import com.melvilia.develop.view.ToastHelper

/**
 * Shows how much was awarded, with the amount highlighted. The context is force-unwrapped, so a
 * null context throws before any dialog is built.
 */
fun showGetAwardDialog(activity: Context?, extraAward: String, type: Int) {
    val dialog = Dialog(activity!!, R.style.DuoDialogStyle)
    val view = LayoutInflater.from(activity).inflate(R.layout.lay_dialog_recycle_success, null)
    val tvSure = view.findViewById<View>(R.id.tv_sure)
    val tvAward = view.findViewById<TextView>(R.id.tv_award)
    val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
    dialog.setCancelable(true)
    // A type of 0 picks the first label and any other value picks the second. The icon is only
    // replaced for exactly 1, so other non-zero types show the second label with the layout's
    // default icon.
    val typeName = if (type == 0) "彩豆" else "彩币"
    if (type == 1) {
        ivIcon.setImageResource(R.drawable.icon_recycer_mode_caibi)
    }
    val content = String.format("%s%s个", typeName, extraAward)
    val color = Color.parseColor("#E1746E")
    val foregroundColorSpan = ForegroundColorSpan(color)
    val spannableString = SpannableString(content)
    // Finds where the amount sits so both spans cover just that text. For example, extraAward "50"
    // gives content "彩豆50个", start 2 and spans over indices 2 to 4. indexOf returns the first
    // match.
    val start = content.indexOf(extraAward)
    val sizeSpan = RelativeSizeSpan(1.3f)
    spannableString.setSpan(foregroundColorSpan, start, start + extraAward.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    spannableString.setSpan(sizeSpan, start, start + extraAward.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    tvAward.text = spannableString
    tvSure.setOnClickListener { dialog.dismiss() }
    dialog.setContentView(view)
    setFullScreenDialog(activity, dialog, false)
    view.tag = dialog
}

/**
 * Offers to exchange a goods entry for either currency. A null entity returns before anything is
 * shown.
 */
fun showStockoutChangeDialog(activity: Context?, entity: GoodsExchangeEntity?) {
    if (entity == null) return
    val dialog = Dialog(activity!!, R.style.DuoDialogStyle)
    val view = LayoutInflater.from(activity).inflate(R.layout.lay_dialog_stockout_exchange, null)
    val tvSure = view.findViewById<TextView>(R.id.tv_sure)
    val tvSureTwo = view.findViewById<TextView>(R.id.tv_sure_two)
    val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
    val ivClose = view.findViewById<ImageView>(R.id.iv_close)
    dialog.setCancelable(true)
    GlideUtils.loadImage(activity, entity.list_image, ivIcon)
    // Each button is hidden on its own condition, so both can be hidden and leave only the close
    // icon. Their text is still set below even when hidden.
    if (entity.exchange_bean == 0) {
        tvSure.visibility = View.GONE
    }
    if (entity.good_type == 2) {
        tvSureTwo.visibility = View.GONE
    }
    tvSure.text = "兑换" + entity.exchange_bean + "彩豆"
    tvSureTwo.text = "兑换" + entity.exchange_coin + "彩币"
    // The bean button sends mode 2 and the coin button sends mode 1, matching exchangeSubmit's
    // type values.
    tvSure.setOnClickListener { exchangeSubmit(activity, entity, dialog, 2) }
    tvSureTwo.setOnClickListener { exchangeSubmit(activity, entity, dialog, 1) }
    dialog.setContentView(view)
    setFullScreenDialog(activity, dialog, false)
    view.tag = dialog
    ivClose.setOnClickListener { dialog.dismiss() }
}

/**
 * @param key my_cooperat 商务合作 my_exchange 兑换码
 */
fun showMineOptionDialog(activity: Context?, title: String, content: String, key: String) {
    val dialog = Dialog(activity!!, R.style.DuoDialogStyle)
    val view = LayoutInflater.from(activity).inflate(R.layout.lay_dialog_mine_options, null)
    val tvSure = view.findViewById<TextView>(R.id.tv_sure)
    val tvTitle = view.findViewById<TextView>(R.id.tv_title)
    val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
    val ivClose = view.findViewById<ImageView>(R.id.iv_close)
    val etContent = view.findViewById<EditText>(R.id.et_content)
    dialog.setCancelable(true)
    tvTitle.text = title
    tvDesc.text = content
    // Any key other than these two leaves the field and button at their layout defaults. The
    // button click then does nothing, and only the close icon acts.
    if (key == "my_cooperat") {
        etContent.setText("biz@partner.example")
        // Clearing both focus flags keeps the preset text from being edited, so the copy below
        // always copies that text.
        etContent.isFocusable = false
        etContent.isFocusableInTouchMode = false
        tvSure.text = "点击复制"
    } else if (key == "my_exchange") {
        etContent.requestFocus()
        tvSure.text = "确定"
    }
    tvSure.setOnClickListener {
        if (key == "my_cooperat") {
            dialog.dismiss()
            CommonUtils.copyText(activity, etContent.text.toString())
            ToastHelper.showShort("复制成功")
        } else if (key == "my_exchange") {
            if (NetworkUtils.isConnected()) {
                // An empty code is rejected with a toast and the dialog stays open for another
                // try.
                if (StringUtils.isEmpty(etContent.text.toString())) {
                    ToastHelper.showShort("请输入兑换码")
                    return@setOnClickListener
                }
                ToastHelper.showShort("兑换码不正确")
                dialog.dismiss()
            } else {
                ToastHelper.showShort("网络异常")
            }
        }
    }
    ivClose.setOnClickListener { dialog.dismiss() }
    dialog.setContentView(view)
    setFullScreenDialog(activity, dialog, false)
    view.tag = dialog
}

/**
 * Takes a non-null Activity, unlike the functions above, because getOrderInfo needs it to start
 * the next screen. No cancelable flag is set here, so the Dialog default applies.
 */
fun showBuySuccessDialog(activity: Activity, entity: BoxBuySuccess) {
    val dialog = Dialog(activity, R.style.DuoDialogStyle)
    val view = LayoutInflater.from(activity).inflate(R.layout.lay_dialog_box_buy_success, null)
    val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
    val ivClose = view.findViewById<ImageView>(R.id.iv_close)
    val tvName = view.findViewById<TextView>(R.id.tv_name)
    val tvSureLeft = view.findViewById<View>(R.id.tv_sure_left)
    val tvSureRight = view.findViewById<View>(R.id.tv_sure_right)
    GlideUtils.loadImage(activity, entity.getIcon(), ivIcon)
    tvName.text = entity.getName() + "*" + entity.getNum()
    val map: MutableMap<String, String> = mutableMapOf()
    map["order_no"] = entity.getOrder()
    // The left button does not dismiss the dialog itself. It stays open until getOrderInfo
    // succeeds, so a bad order response leaves it on screen.
    tvSureLeft.setOnClickListener { getOrderInfo(map, activity, dialog) }
    ivClose.setOnClickListener { dialog.dismiss() }
    tvSureRight.setOnClickListener { dialog.dismiss() }
    dialog.setContentView(view)
    setFullScreenDialog(activity, dialog, false)
}

/**
 * Looks up the order and opens the animation screen with one id for each box in the order.
 */
private fun getOrderInfo(map: Map<String, String>, activity: Activity, dialog: Dialog) {
    getOrderInfoForOrderNum(map, object : MyGsonCallback() {
        override fun onSuccessNoCode(result: String) {
            val jsonObject = JSONUtils.formatJSONObject(result)
            val nums = jsonObject.optInt("nums")
            val id = jsonObject.optInt("box_id")
            // optInt yields 0 for a missing field, so an absent count or box id lands here as well
            // as a real zero.
            if (nums == 0 || id == 0) {
                ToastHelper.showShort("订单信息有误，请从盒柜中选择盲盒开启")
                return
            }
            val cardIds: MutableList<Int> = ArrayList()
            // The list repeats the single box id nums times. For example, nums 3 and box_id 7 give
            // [7,7,7], sent as JSON with maxNum 3.
            for (i in 0 until nums) {
                cardIds.add(id)
            }
            val intent = Intent(activity, OpenBoxAnimationActivity::class.java)
            intent.putExtra("ids", GsonUtils.toJson(cardIds))
            intent.putExtra("maxNum", nums)
            activity.startActivity(intent)
            // The dialog is closed only after the new activity has been started.
            dialog.dismiss()
        }
    })
}

/***
 * 兑换货币
 * @param type 1 彩币 2 彩豆
 */
private fun exchangeSubmit(context: Context, entity: GoodsExchangeEntity, dialog: Dialog, type: Int) {
    // The loading dialog appears before the request and is closed only in onTaskFinish, so closing
    // it does not depend on the success path.
    val loadingDialog = LoadingDialog(context)
    loadingDialog.show()
    val map = mutableMapOf<String, String>()
    map["mg_id"] = entity.mg_id.toString()
    map["mode"] = "" + type
    cabinetGoodsRecover(map, object : MyGsonCallback() {
        override fun onSuccessNoCode(result: String) {
            // A balance update is posted only for type 2. A page refresh is posted for both types.
            if (type == 2) {
                EventBusUtils.post(UpdateCurrentBalance())
            }
            ToastHelper.showShort("兑换成功")
            EventBusUtils.post(PageRefreshEvent())
            dialog.dismiss()
        }

        override fun onTaskFinish() {
            loadingDialog.dismiss()
        }
    })
}
