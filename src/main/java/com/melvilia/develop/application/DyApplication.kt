/*
 * Keeps a process-wide handle to the application and the most recently resumed Activity, and reads
 * an encrypted token from the clipboard when the app returns from the background. onCreate sets
 * the refresh footer in every process, but only the main process, and only once the user protocol
 * has been agreed, initialises third-party SDKs and registers the lifecycle callbacks.
 * onTrimMemory marks the app as backgrounded, and the next resume of a logged-in session consumes
 * that mark. The resume step decrypts the clipboard, checks expiry, posts a user-change event at
 * most once while ChangeUserEvent.currentIsChangeUser stays true, and passes an empty string to
 * copyText.
 */
package com.melvilia.develop.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler

import com.blankj.utilcode.util.ProcessUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.lanvilin.melvilia.entity.user.UserInfo
import com.lanvilin.melvilia.utils.ThirdSdkInit
import com.melvilia.develop.utils.CommonUtils
import com.melvilia.develop.utils.EasyAES
import com.melvilia.develop.utils.SPManager
import com.melvilia.develop.utils.eventbus.ChangeUserEvent
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.http.JSONUtils
import com.melvilia.develop.view.ToastHelper
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

class DyApplication : Application() {

    //app在后台运行的时候
    private var isBackGround = false

    companion object {
        /**
         * Assigned at the start of onCreate, so both this and context are null before then.
         */
        var app: DyApplication? = null
            private set
        /**
         * Only the callbacks from registerActivityLifecycle write this, so it stays null when the
         * protocol was not agreed at launch.
         */
        var currentActivity: Activity? = null

        val context: Context?
            get() = app?.applicationContext
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        // 上拉加载要有 footer (布局里都没有放), 否则列表翻不了页
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }

        // Secondary processes return here without SDK init or Activity tracking.
        if (!ProcessUtils.isMainProcess()) {
            return
        }
        // Defaults to false, so a launch without prior consent skips both calls, and nothing in
        // this file makes them later.
        if (SPManager.getValue(SPManager.AGREE_USER_PROTOCOL, false)) {
            ThirdSdkInit.initSdk()
            registerActivityLifecycle()
        }

    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // This level is delivered when all of the app's UI has been hidden.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            //app在后台运行的时候，做标记
            isBackGround = true
        }
    }

    private fun registerActivityLifecycle() {
        //监听Activity状态
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
                // The flag is cleared only in this branch, so a logged-out user leaves it true and
                // the clipboard check waits for a resume after login.
                if (isBackGround && UserInfo.getInstance().isLogin()) {
                    isBackGround = false
                    // Handler() binds to the looper of the calling thread, here the main thread,
                    // and runs the check 100 ms after the resume.
                    Handler().postDelayed({
                        val context = activity
                        //读取剪贴板中加密的Token
                        val cbText: String = CommonUtils.getClipboardContent(context)
                        if (!StringUtils.isEmpty(cbText)) {
                            val decryptString: String =
                                EasyAES.decryptString(cbText) ?: return@postDelayed
                            val jsonObject: JSONObject =
                                JSONUtils.formatJSONObject(decryptString)
                            val expire: Long = jsonObject.optLong("expire")
                            // expire is in seconds and is scaled to milliseconds, so expire = 60
                            // means 60000 ms. A missing key gives 0, which always counts as
                            // expired.
                            if (TimeUtils.getNowMills() > expire * 1000) {
                                ToastHelper.showShort("此Token已过期")
                                CommonUtils.copyText(context, "")
                            } else {
                                // This file never clears the flag, so later tokens are only passed
                                // to copyText and not posted until the flag is false again.
                                if (!ChangeUserEvent.currentIsChangeUser) {
                                    //切换用户
                                    val token: String = jsonObject.optString("token")
                                    EventBusUtils.post(ChangeUserEvent(token))
                                    ChangeUserEvent.currentIsChangeUser = true
                                }
                                CommonUtils.copyText(context, "")
                            }
                        }
                    }, 100L)
                }
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                // The identity check keeps an older Activity's late destroy from clearing a newer
                // one that has already resumed.
                if (currentActivity === activity) currentActivity = null
            }

        })

    }


}
