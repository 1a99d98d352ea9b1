package com.lanvilin.melvilia

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanvilin.melvilia.config.MainActivity
import com.lanvilin.melvilia.entity.user.UserInfo
import com.lanvilin.melvilia.ui.main.SplashActivity
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.utils.eventbus.ChangeUserEvent
import com.melvilia.develop.utils.http.okhttp.OkRequest
import com.melvilia.develop.utils.java_impi.JavaScriptInterfaceImpl
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.server.BackendServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Test host: the backend replacement on this machine, and the steps a user takes, run under Robolectric. */
object AppRun {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("app.host", it.baseUrl()) }
    }

    /**
     * Robolectric keeps one class loader for all tests: static state of the previous test (the user singleton, EventBus
     * subscribers, the double-click clock, the web activity list) is dropped so each test starts like a fresh process.
     */
    fun reset() {
        server
        fun clear(cls: Class<*>, field: String, value: Any?) =
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        clear(UserInfo::class.java, "instance", null)
        clear(EventBus::class.java, "defaultInstance", null)
        clear(BaseCompatActivity::class.java, "sLastClickTime", 0L)
        JavaScriptInterfaceImpl.activityList.clear()
        ChangeUserEvent.currentIsChangeUser = false
    }

    /** Lets the main looper run (virtual time advances) until [cond] holds or the deadline passes. */
    fun waitFor(timeoutMs: Long = 8000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (cond()) return true
            Thread.sleep(10)
        }
        return cond()
    }

    fun idle(ms: Long = 300) = waitFor(ms) { false }

    /** Waits until no request is in flight and the answers have reached the screen. */
    fun settle() {
        val dispatcher = OkRequest.getClient().dispatcher
        waitFor { dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0 }
        idle(100)
    }

    /** Launches the app from its launcher, agrees to the protocol and returns the logged-in main screen. */
    fun startLoggedIn(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        val intent = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor { UserInfo.getInstance().isLogin() && main.findViewById<View>(R.id.iv_loading).visibility == View.GONE }
        return main
    }

    /** The texts a user sees on [root], in layout order. */
    fun visibleTexts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
