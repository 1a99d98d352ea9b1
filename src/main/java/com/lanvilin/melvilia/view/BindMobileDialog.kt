/*
 * Builds the bind-phone dialog. The user enters a mobile number, requests a code and submits both.
 * On success the number is stored in UserInfo, UpdateMobileEvent is posted and the dialog is
 * dismissed. A 60-second CountDownTimer keeps the send button disabled after a code is sent and is
 * cancelled on dismiss. The caller gets the dialog, or null when the context is missing or its
 * Activity is finishing.
 */
package com.lanvilin.melvilia.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.requestBindMobile
import com.lanvilin.melvilia.api.requestVerCode
import com.lanvilin.melvilia.entity.eventbus.UpdateMobileEvent
import com.lanvilin.melvilia.entity.user.UserInfo
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.ToastHelper

/**
 * 绑定手机号弹窗
 * @param cancelable false: 不能关闭, 只能绑定
 */
fun showBindMobileDialog(context: Context?, cancelable: Boolean = true): Dialog? {
    if (context == null || (context is Activity && context.isFinishing)) return null
    val dialog = Dialog(context, R.style.DuoDialogStyle)
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_bind_mobile, null)
    val etMobile = view.findViewById<EditText>(R.id.et_mobile)
    val etCode = view.findViewById<EditText>(R.id.et_code)
    val tvSendCode = view.findViewById<TextView>(R.id.tv_send_code)
    val tvBind = view.findViewById<TextView>(R.id.tv_bind)
    val ivClose = view.findViewById<View>(R.id.iv_close)
    dialog.setCancelable(cancelable)
    // Touching outside never closes the dialog, even when cancelable; back closes it only when
    // cancelable.
    dialog.setCanceledOnTouchOutside(false)

    // 60秒后可重新发送
    val timer = object : CountDownTimer(60_000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Adding 999 rounds up, so 59_990 ms left shows "60s" and 1_500 ms shows "2s".
            tvSendCode.text = "${(millisUntilFinished + 999) / 1000}s"
        }

        override fun onFinish() {
            tvSendCode.isEnabled = true
            tvSendCode.text = "重新获取"
        }
    }
    // Cancelling on dismiss stops ticks from writing to a closed dialog's views.
    dialog.setOnDismissListener { timer.cancel() }

    tvSendCode.setOnClickListener {
        val mobile = etMobile.text.toString().trim()
        if (!RegexUtils.isMobileSimple(mobile)) {
            ToastHelper.showShort("请输入正确的手机号")
            return@setOnClickListener
        }
        // The button stays disabled while the request runs, so the code is requested once. Success
        // leaves it disabled until onFinish, and failure re-enables it at once.
        tvSendCode.isEnabled = false
        requestVerCode(mutableMapOf("mobile" to mobile), object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                ToastHelper.showShort("验证码已发送")
                timer.start()
            }

            override fun onFailure(code: String?, message: String?) {
                super.onFailure(code, message)
                tvSendCode.isEnabled = true
            }

            override fun onFailureNoCode() {
                super.onFailureNoCode()
                tvSendCode.isEnabled = true
            }
        })
    }

    tvBind.setOnClickListener {
        val mobile = etMobile.text.toString().trim()
        val code = etCode.text.toString().trim()
        if (!RegexUtils.isMobileSimple(mobile)) {
            ToastHelper.showShort("请输入正确的手机号")
            return@setOnClickListener
        }
        // The code is only checked for being non-empty; its format is left to the server.
        if (code.isEmpty()) {
            ToastHelper.showShort("请输入验证码")
            return@setOnClickListener
        }
        requestBindMobile(mutableMapOf("mobile" to mobile, "code" to code), object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                val userInfo = UserInfo.getInstance()
                userInfo.mobile = mobile
                // Passing the singleton to itself only saves it, which persists the new mobile.
                userInfo.updateUserInfo(userInfo)
                ToastHelper.showShort("绑定成功")
                EventBusUtils.post(UpdateMobileEvent())
                dialog.dismiss()
            }
        })
    }

    if (cancelable) {
        ivClose.setOnClickListener { dialog.dismiss() }
    } else {
        // With close hidden and the non-cancelable setting above, a successful bind is the
        // dialog's own way to close.
        ivClose.visibility = View.GONE
    }
    dialog.setContentView(view)
    setFullScreenDialog(context, dialog, false)
    return dialog
}
