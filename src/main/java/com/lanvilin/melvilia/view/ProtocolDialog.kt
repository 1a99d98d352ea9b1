/*
 * Builds a non-cancelable agreement dialog on the activity. Its two buttons each dismiss it and
 * report agree (true) or disagree (false) through ProtocolOperate. When protocolType is 1, it
 * shows the service protocol text, formatted with the app name four times and styled by
 * StringSpanUtils.spanProtocol. Any other type shows the re-confirmation text and relabels the
 * disagree button. The content is set before the dialog is handed to setFullScreenDialog.
 */
package com.lanvilin.melvilia.view

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.TextView

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.utils.StringSpanUtils

class ProtocolDialog {
    companion object {
        /**
         * 显示用户协议弹窗
         */
        fun showUserProtocolDialog(
            activity: Activity, protocolType: Int, operate: ProtocolOperate
        ) {
            // Does nothing when the activity is finishing, so operate is never called in that
            // case.
            if (activity.isFinishing) return
            val protocolDialog = Dialog(activity, R.style.DuoDialogStyle)
            // Not cancelable, so the back key cannot close it and only the two buttons end it.
            protocolDialog.setCancelable(false)
            val inflate = LayoutInflater.from(activity).inflate(R.layout.lay_dia_protocol_service, null)
            val tvContent = inflate.findViewById<TextView>(R.id.tv_content)
            val tvAgree = inflate.findViewById<TextView>(R.id.tv_agree)
            val tvDisagree = inflate.findViewById<TextView>(R.id.tv_disagree)

            val appName = activity.getString(R.string.app_name)
            if (protocolType == 1) {
                val textContent = activity.getString(R.string.text_service_protocol, appName, appName, appName, appName)
                StringSpanUtils.spanProtocol(tvContent, textContent)
            } else {
                val textContent = activity.getString(R.string.text_service_sure_again, appName)
                tvContent.text = textContent
                tvDisagree.text = "不同意并退出"
            }

            tvDisagree.setOnClickListener {
                protocolDialog.dismiss()
                operate.operateResult(false)
            }

            tvAgree.setOnClickListener {
                protocolDialog.dismiss()
                operate.operateResult(true)
            }

            protocolDialog.setContentView(inflate)
            setFullScreenDialog(activity, protocolDialog, false)
        }
    }
}
