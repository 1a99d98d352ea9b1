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

    /** Launches the app from its launcher, agrees to the protocol and returns the logged-in main screen. */
    fun startLoggedIn(): MainActivity {
        server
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
