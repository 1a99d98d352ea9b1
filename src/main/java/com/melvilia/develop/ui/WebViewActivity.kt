/*
 * Opens an H5 page in a WebView with a JavaScript bridge. initData builds the final address from
 * the url extra, a token for the app's own server and optional box info. The companion holds the
 * launch helpers and the WebView setup and teardown shared with PayWebViewActivity and
 * WebViewFragment.
 */
package com.melvilia.develop.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.H5_USER_PROTOCOL_URL
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.api.getUrlWithMap
import com.lanvilin.melvilia.entity.user.UserInfo
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.utils.java_impi.JavaScriptInterfaceImpl
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * H5 页面: extras "url"(页面地址, 本应用服务器的页面自动带上 token), "boxsInfo"(可选, 组合开盒信息 JSON, 以 boxsInfo 参数交给页面)
 */
class WebViewActivity : BaseCompatActivity() {

    private val webView: WebView by lazy { findViewById(R.id.web_view) }
    private var jsInterface: JavaScriptInterfaceImpl? = null

    override fun getLayoutId(): Int = R.layout.activity_web_view

    /**
     * 页面自带标题栏, 不显示原生标题
     */
    override fun title(): String? = null

    override fun initView() {
        initWebView(webView)
        jsInterface = JavaScriptInterfaceImpl(this, webView).also {
            webView.addJavascriptInterface(it, JS_NAME)
        }
    }

    override fun initData() {
        // Without a url nothing is loaded and the screen stays open, unlike PayWebViewActivity,
        // which finishes.
        val url = intent.getStringExtra("url") ?: return
        // LinkedHashMap keeps token ahead of boxsInfo in the map handed to getUrlWithMap.
        val params = LinkedHashMap<String, String>()
        // A missing token still adds the key with an empty value; pages from other servers get no
        // token at all.
        if (JavaScriptInterfaceImpl.isOwnUrl(url)) params["token"] = UserInfo.getInstance().accessToken ?: ""
        // An empty boxsInfo extra is dropped, the same as a missing one.
        intent.getStringExtra("boxsInfo")?.takeIf { it.isNotEmpty() }?.let { params["boxsInfo"] = it }
        webView.loadUrl(getUrlWithMap(url, params))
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
        destroyWebView(webView)
        super.onDestroy()
    }

    companion object {
        /**
         * H5 调用原生方法的对象名 (window.android)
         */
        const val JS_NAME = "android"

        @JvmStatic
        fun launch(context: Context?, url: String?) {
            // launch sets only url, so pages opened through it get no boxsInfo parameter.
            if (context == null || url.isNullOrEmpty()) {
                return
            }
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * 用户协议
         */
        @JvmStatic
        fun launchUserServiceProtocol(context: Context?) {
            launch(context, getH5HttpUrl(H5_USER_PROTOCOL_URL))
        }

        /**
         * 公共设置: 开启 JS / DOM storage, 链接在本页打开
         */
        internal fun initWebView(webView: WebView, client: WebViewClient = WebViewClient()) {
            // PayWebViewActivity passes its own client to watch for the success address; the other
            // callers take the default.
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = client
        }

        /**
         * Detaches the WebView from its parent before destroy(), since a WebView still in the view
         * hierarchy should not be destroyed. The WebView must not be used afterwards.
         */
        internal fun destroyWebView(webView: WebView) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }
}
