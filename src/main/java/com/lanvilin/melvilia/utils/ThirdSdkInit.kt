/*
 * Starts Bugly crash reporting and upgrade support with the app channel, then the ThinkingData
 * analytics instance. One flag guards both, so repeated calls do nothing.
 */
package com.lanvilin.melvilia.utils

import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.melvilia.develop.utils.AppInfoUtils
import com.tencent.bugly.Bugly
import com.tencent.bugly.BuglyStrategy
import com.tencent.bugly.beta.Beta

private const val BUGLY_APP_ID = "bugly_app_id"
// 与 ThinkingDataUtil 相同的实例参数
private const val TD_APP_ID = "melvilia-android"
private const val TD_SERVER_URL = "https://receiver.ta.thinkingdata.cn"

/**
 * 三方sdk初始化, 同意协议后调用; 每个进程只执行一次
 */
object ThirdSdkInit {
    private var initialized = false

    @JvmStatic
    fun initSdk() {
        if (initialized) return
        // The flag is set before any SDK call, so if init fails partway, a later call does not
        // retry it.
        initialized = true
        val app = AppInfoUtils.getAppContext()

        // 升级: 不自动检查, 由 BuglyUtils.checkUpdate 触发
        Beta.autoCheckUpgrade = false
        val strategy = BuglyStrategy()
        strategy.setAppChannel(AppInfoUtils.getChannel())
        Bugly.init(app, BUGLY_APP_ID, AppInfoUtils.isDebug(), strategy)

        // 数数统计
        ThinkingAnalyticsSDK.sharedInstance(app, TD_APP_ID, TD_SERVER_URL)
    }
}
