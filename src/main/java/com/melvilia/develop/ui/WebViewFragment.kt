/*
 * Shows one H5 path inside a fragment and reloads it with the current token on first init and
 * after each login. The WebView and bridge created in initView live as long as the fragment. A
 * music event toggles MediaUtils playback while the fragment is registered.
 */
package com.melvilia.develop.ui

import android.os.Bundle
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.api.getUrlWithMap
import com.lanvilin.melvilia.entity.eventbus.OperateMusic
import com.lanvilin.melvilia.entity.user.UserInfo
import com.lanvilin.melvilia.utils.MediaUtils
import com.melvilia.develop.base.BaseFragment
import com.melvilia.develop.utils.java_impi.JavaScriptInterfaceImpl
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页 H5 (getH5HttpUrl(path) + token); 登录后及每次 refresh() 重新加载
 */
class WebViewFragment : BaseFragment() {

    /**
     * Null until initView and again after onDestroy; refresh does nothing in both states.
     */
    private var webView: WebView? = null
    private var jsInterface: JavaScriptInterfaceImpl? = null

    override fun getLayoutId(): Int = R.layout.fragment_web_view

    override fun initView() {
        val web = findViewById<WebView>(R.id.web_view)
        WebViewActivity.initWebView(web)
        // Without an attached activity no bridge is added, but the page still loads.
        activity?.let {
            jsInterface = JavaScriptInterfaceImpl(it, web).also { js ->
                web.addJavascriptInterface(js, WebViewActivity.JS_NAME)
            }
        }
        webView = web
    }

    override fun initData() {
        refresh()
    }

    override fun login(isLogin: Boolean) {
        // A logout event leaves the current page as it is.
        if (isLogin) {
            refresh()
        }
    }

    /**
     * 重新加载页面(带最新 token); 视图未创建时忽略, 创建后 initData 会加载
     */
    fun refresh() {
        // A fragment built without newInstance has no path and never loads.
        val path = arguments?.getString(ARG_PATH) ?: return
        val token = UserInfo.getInstance().accessToken ?: ""
        // The token key is always sent, empty when logged out. Rebuilding the address on each call
        // picks up a token issued after login.
        webView?.loadUrl(getUrlWithMap(getH5HttpUrl(path), mapOf("token" to token)))
    }

    /**
     * 背景音乐: true 恢复(仅当页面曾要求播放), false 暂停
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun operateMusic(event: OperateMusic) {
        if (event.type) {
            MediaUtils.startUrlPlayer(false)
        } else {
            MediaUtils.pausePlayer()
        }
    }

    /**
     * BaseFragment 在 View 重建时复用同一个根 View(不再 initView), 所以 WebView 随 Fragment 一起销毁
     */
    override fun onDestroy() {
        jsInterface?.removeFromActivityList()
        // Clearing the fields makes a later refresh or a second onDestroy do nothing.
        jsInterface = null
        webView?.let { WebViewActivity.destroyWebView(it) }
        webView = null
        super.onDestroy()
    }

    companion object {
        private const val ARG_PATH = "path"

        @JvmStatic
        fun newInstance(path: String): WebViewFragment {
            return WebViewFragment().apply {
                arguments = Bundle().apply { putString(ARG_PATH, path) }
            }
        }
    }
}
