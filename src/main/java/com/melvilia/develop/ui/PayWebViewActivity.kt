/*
 * Hosts a payment page and turns the first arrival at a success address into events and a result
 * code. initView installs a client that checks both overridden loads and page starts, and initData
 * loads the url extra. onPaySuccess runs once thanks to a flag, because both hooks can report the
 * same address. The WebView and its JavaScript bridge are released in onDestroy.
 */
package com.melvilia.develop.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.config.ORDER_TYPE_BLIND_BOX
import com.lanvilin.melvilia.config.PAY_SUCCESS_FINISH_ACTIVITY
import com.lanvilin.melvilia.entity.PaySuccess
import com.lanvilin.melvilia.entity.eventbus.BoxBuySuccess
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.java_impi.JavaScriptInterfaceImpl
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * 支付页: extras "url"(支付地址, 原样加载), "payOrderType"(订单类型), "boxInfoJson"(类型 2 时 BoxBuySuccess 的 JSON).
 * 页面跳到路径含 "pay/success" 的地址即支付完成: 发 PaySuccess(类型 2 再发 BoxBuySuccess), 以 1001 结束.
 */
class PayWebViewActivity : BaseCompatActivity() {

    private val webView: WebView by lazy { findViewById(R.id.web_view) }
    private var jsInterface: JavaScriptInterfaceImpl? = null
    /**
     * Set on the first success. shouldOverrideUrlLoading and onPageStarted can both see one
     * success address, and without this flag the events would be posted twice.
     */
    private var paySuccessHandled = false

    override fun getLayoutId(): Int = R.layout.activity_web_view

    override fun title(): String? = null

    override fun initView() {
        WebViewActivity.initWebView(webView, object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The query is cut off before matching: a path ending in pay/success?id=7 matches,
                // while detail?next=pay/success does not.
                if (isPaySuccessUrl(url)) {
                    onPaySuccess()
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Covers a success address that reaches a page start without passing
                // shouldOverrideUrlLoading, as a url given straight to loadUrl does.
                if (isPaySuccessUrl(url)) {
                    onPaySuccess()
                }
            }
        })
        jsInterface = JavaScriptInterfaceImpl(this, webView).also {
            webView.addJavascriptInterface(it, WebViewActivity.JS_NAME)
        }
    }

    override fun initData() {
        val url = intent.getStringExtra("url")
        if (url.isNullOrEmpty()) {
            // Closes without setting a result, so the caller receives the default canceled result.
            finish()
            return
        }
        webView.loadUrl(url)
    }

    private fun onPaySuccess() {
        if (paySuccessHandled) {
            return
        }
        paySuccessHandled = true
        EventBusUtils.post(PaySuccess())
        val boxInfoJson = intent.getStringExtra("boxInfoJson")
        // The box event needs both the blind box order type and non-empty JSON; a null parse
        // result posts nothing.
        if (intent.getIntExtra("payOrderType", 0) == ORDER_TYPE_BLIND_BOX && !boxInfoJson.isNullOrEmpty()) {
            GsonUtils.fromJson(boxInfoJson, BoxBuySuccess::class.java)?.let { EventBusUtils.post(it) }
        }
        // Leaving by the back button keeps the default canceled result instead, so this code is
        // how the caller tells a success apart.
        setResult(PAY_SUCCESS_FINISH_ACTIVITY)
        finish()
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        jsInterface?.removeFromActivityList()
        WebViewActivity.destroyWebView(webView)
        super.onDestroy()
    }

    companion object {
        /**
         * 地址(不含查询参数)中含 pay/success 即支付完成页
         */
        private fun isPaySuccessUrl(url: String?): Boolean =
            url != null && url.substringBefore('?').contains("pay/success")

        @JvmStatic
        fun launch(context: Context?, url: String?) {
            // launch puts only url into the intent. Pages opened this way read payOrderType as 0
            // and have no boxInfoJson, so no BoxBuySuccess is posted.
            if (context == null || url.isNullOrEmpty()) {
                return
            }
            val intent = Intent(context, PayWebViewActivity::class.java)
            intent.putExtra("url", url)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
