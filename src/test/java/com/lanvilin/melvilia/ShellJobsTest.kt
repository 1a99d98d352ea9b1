/*
 * Drives the app's outer shell under Robolectric against the in-process stub server: the splash
 * consent dialog, guest login and its retry, bottom tab switching, switching user by a clipboard
 * token, the web screens and the JavaScript bridge they expose, notifications, and the text-span
 * helpers. Each test starts a screen and then acts on its views or bridge. It reads results from
 * Robolectric shadows: started intents, toasts, dialogs and the loaded URL. The tests share global
 * state: the stored consent flag, the UserInfo singleton, HttpHost.HOST and the app.channel system
 * property. Tests that change the host or the property put them back in a finally block.
 */
package com.lanvilin.melvilia

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.TimeUtils
import com.lanvilin.melvilia.api.HttpHost
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.config.MainActivity
import com.lanvilin.melvilia.entity.user.UserInfo
import com.lanvilin.melvilia.ui.main.BoxCabinetFragment
import com.lanvilin.melvilia.ui.main.SplashActivity
import com.lanvilin.melvilia.ui.main.StoreFragment
import com.lanvilin.melvilia.ui.mine.AboutMeActivity
import com.lanvilin.melvilia.ui.mine.MyBillActivity
import com.lanvilin.melvilia.ui.mine.MyCouponActivity
import com.lanvilin.melvilia.ui.mine.RechargeActivity
import com.lanvilin.melvilia.ui.blindbox.OpenBoxAnimationActivity
import com.lanvilin.melvilia.ui.store.BlindBoxsActivity
import com.lanvilin.melvilia.ui.store.OrderConfirmationActivity
import com.lanvilin.melvilia.utils.MediaUtils
import com.lanvilin.melvilia.utils.UserProSettingUtil
import com.lanvilin.melvilia.utils.intent_parse_utils.Constants
import com.lanvilin.melvilia.utils.intent_parse_utils.NotifyUtils
import com.melvilia.develop.ui.WebViewActivity
import com.melvilia.develop.utils.PageJumpUtils
import com.melvilia.develop.utils.SPManager
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.eventbus.TabSelectedEvent
import com.melvilia.develop.utils.java_impi.JavaScriptInterfaceImpl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Issue 8: launch, guest login, bottom tabs, user switch, the web screens and their page bridge, and the small utilities. */
class ShellJobsTest : AppTest() {
    /**
     * A getter rather than a stored value, so each use returns the current Robolectric
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through getInstance on every use, so assertions made after a login or a user switch see
     * the singleton as it is at that moment.
     */
    private val user get() = UserInfo.getInstance()

    /** Launch up to the main screen (the user agrees if asked), without waiting for its login. */
    private fun launchMain(): ActivityController<MainActivity> {
        // setup() runs the splash through create, start and resume, so its consent dialog or its
        // start of the next screen has already happened.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Only a first run, with the flag still false, shows the consent dialog; agreeing stores
        // the flag and lets the splash go on to MainActivity.
        if (!SPManager.getValue(SPManager.AGREE_USER_PROTOCOL, false))
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        // MainActivity is built from the exact intent the splash started, so any extras the splash
        // put on it reach the main screen.
        return Robolectric.buildActivity(MainActivity::class.java, next(splash)).setup()
    }

    /**
     * True only once the singleton reports a login and the loading indicator is gone, so the
     * screen has handled the login result and not just received it; it returns the result of
     * AppRun.waitFor.
     */
    private fun loggedIn(main: MainActivity) =
        AppRun.waitFor { user.isLogin() && main.findViewById<View>(R.id.iv_loading).visibility == View.GONE }

    private fun next(a: Activity): Intent? {
        // The peek does not consume the intent and the later read does, so each call returns the
        // next new start; waiting up to 4000 ms covers starts posted asynchronously.
        AppRun.waitFor(4000) { shadowOf(a).peekNextStartedActivity() != null }
        // Null when nothing was started within the wait, which the tests use to assert that no
        // screen opened.
        return shadowOf(a).nextStartedActivity
    }

    private fun nextClass(a: Activity) = next(a)?.component?.className

    /** The system WebView the X5 view falls back to here; its shadow keeps the loaded URL and the bridge. */
    private fun web(a: Activity) =
        shadowOf(a.findViewById<com.tencent.smtt.sdk.WebView>(R.id.web_view).view as android.webkit.WebView)

    /**
     * The page bridge is registered under the name "android"; the cast exposes its methods so
     * tests can call them as the page would.
     */
    private fun js(a: Activity) = web(a).getJavascriptInterface("android") as JavaScriptInterfaceImpl

    private fun toastAfter(block: () -> Unit): String? {
        // Clearing first stops a toast shown earlier in the test from satisfying the wait below.
        ShadowToast.reset()
        block()
        AppRun.waitFor(4000) { ShadowToast.getTextOfLatestToast() != null }
        // Null if the block raised no toast within 4000 ms.
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Text of the first clip item, or null when the clipboard holds nothing.
     */
    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip?.getItemAt(0)?.text?.toString()

    private fun tabs(main: MainActivity) = main.findViewById<LinearLayout>(R.id.bottom_tab_layout)
    /**
     * single() fails unless exactly one fragment is visible, so this also checks that a tab switch
     * hides the previous tab.
     */
    private fun shown(main: MainActivity): Fragment = main.supportFragmentManager.fragments.single { it.isVisible }

    @Test
    fun launchAsksConsentOnceAndItsLinksOpenTheProtocols() {
        // No consent is stored yet, so this first launch must show the dialog.
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        val text = content.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        // The order of the spans matters below: index 0 is the user agreement link and index 1 the
        // privacy policy link.
        assertEquals(listOf("《用户协议》", "《隐私政策》"), links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        links[1].onClick(content)
        // Tapping the policy link opens the web screen with the H5 policy URL as its "url" extra.
        assertEquals(getH5HttpUrl("protocol/policy"), next(first)?.getStringExtra("url"))
        // updateDrawState writes the link colour into the paint, which lets the test read it
        // without drawing.
        val paint = TextPaint().also { links[0].updateDrawState(it) }
        assertEquals(ContextCompat.getColor(first, R.color.colorPrimary), paint.color)

        // Disagreeing finishes the splash, starts nothing and leaves the flag false, so the next
        // launch asks again.
        dialog.findViewById<View>(R.id.tv_disagree).performClick()
        assertTrue(first.isFinishing)
        assertNull(next(first))
        assertFalse(SPManager.getValue(SPManager.AGREE_USER_PROTOCOL, false))

        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val again = ShadowDialog.getLatestDialog()
        // A new launch builds a new dialog instance rather than reusing the dismissed one.
        assertNotSame(dialog, again)
        again.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(SPManager.getValue(SPManager.AGREE_USER_PROTOCOL, false))
        assertEquals(MainActivity::class.java.name, nextClass(second))
        assertTrue(second.isFinishing)

        val later = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With consent stored, no new dialog is created, so the latest dialog is still the one
        // from the second launch.
        assertSame(again, ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, nextClass(later))
    }

    @Test
    fun guestLoginFillsTheUserAfterAFailedLoginIsRetried() {
        HttpHost.HOST = "http://127.0.0.1:1/" // nothing listens there: the login fails like an unreachable server
        // Setting the channel property for this test changes the channel the app reports; the
        // finally block clears it so later tests see the default channel.
        System.setProperty("app.channel", "h5share")
        try {
            val main = launchMain().get()
            val error = main.findViewById<View>(R.id.error_page_layout)
            // With the host unreachable, the login fails and the error page becomes visible
            // instead of the main content.
            assertTrue(AppRun.waitFor { error.visibility == View.VISIBLE })
            assertFalse(user.isLogin())
            // Points the host back at the stub server before the refresh tap, so the retried login
            // can succeed.
            HttpHost.initHttpHost()
            main.findViewById<View>(R.id.tv_refresh).performClick()
            assertTrue(loggedIn(main))
            assertEquals(View.GONE, error.visibility)
            // The stub server maps access tokens to its user records; the !! fails the test if the
            // app holds a token the server never issued.
            val u = AppRun.server.store.byToken[user.accessToken]!!
            assertEquals(u.uid, user.uid)
            assertEquals(u.nickname, user.nickname)
            // LoginEvent reloads the home page with the new token
            assertEquals(getH5HttpUrl("app") + "?token=" + u.token, web(main).lastLoadedUrl)
            // a guest of channel h5share without a mobile is asked to bind one
            val bind = ShadowDialog.getLatestDialog()
            assertTrue(bind.isShowing)
            assertTrue(bind.findViewById<View>(R.id.et_mobile) != null)
        } finally {
            System.clearProperty("app.channel")
            HttpHost.initHttpHost()
        }
    }

    @Test
    fun bottomTabsSwitchAndBackTwiceExits() {
        // startLoggedIn runs with the default channel, where no bind dialog is expected.
        val main = AppRun.startLoggedIn()
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // official channel: no bind dialog
        val tabs = tabs(main)
        fun name(i: Int) = tabs.getChildAt(i).findViewById<TextView>(R.id.tab_name_tv)
        fun icon(i: Int) = shadowOf(tabs.getChildAt(i).findViewById<ImageView>(R.id.tab_icon_iv).drawable).createdFromResId
        val sel = ContextCompat.getColor(main, R.color.homeBottomTabColorSel)
        val nor = ContextCompat.getColor(main, R.color.homeBottomTabColorNor)
        // Tab order is fixed: index 0 opens boxes, 1 is the box cabinet, 2 the store and 3 the
        // user's own page.
        assertEquals(listOf("开盒", "盒柜", "商城", "我的"), (0..3).map { name(it).text.toString() })

        // Clearing the log first means only tracking caused by the tap below can match the check
        // at the end of this step.
        ShadowLog.clear()
        tabs.getChildAt(2).performClick()
        AppRun.idle()
        assertTrue(shown(main) is StoreFragment)
        // Only the tapped tab, index 2, takes the selected colour; the other three keep the normal
        // colour, and the icons switch the same way.
        assertEquals(listOf(nor, nor, sel, nor), (0..3).map { name(it).currentTextColor })
        assertEquals(listOf(R.drawable.icon_tab_open_box_nor, R.drawable.icon_tab_boxs_nor, R.drawable.icon_tab_store_sel,
            R.drawable.icon_tab_mine_nor), (0..3).map { icon(it) })
        assertTrue(ShadowLog.getLogsForTag("ThinkingData").any { it.msg.startsWith("track navigation_shop") })

        // re-tapping the current tab does nothing (the home page is not reloaded)
        tabs.getChildAt(0).performClick()
        AppRun.idle()
        // The tap above switched back from the store tab and so reloaded the home page; blanking
        // it now makes any further reload show as a changed URL.
        val homeWeb = main.findViewById<com.tencent.smtt.sdk.WebView>(R.id.web_view)
        homeWeb.loadUrl("about:blank")
        tabs.getChildAt(0).performClick()
        AppRun.idle()
        assertEquals("about:blank", web(main).lastLoadedUrl)

        // Tab selection also arrives through the event bus, as it would from other screens, so
        // posting the event must switch the main screen to the cabinet.
        EventBusUtils.post(TabSelectedEvent(1))
        AppRun.idle()
        val cabinet = shown(main) as BoxCabinetFragment
        val pager = cabinet.requireView().findViewById<ViewPager>(R.id.view_pager)
        assertTrue(AppRun.waitFor { pager.currentItem == 1 }) // no boxTab: wait claim
        // With boxTab set, the event also picks that page of the cabinet's pager, here page 3.
        EventBusUtils.post(TabSelectedEvent(1).apply { boxTab = 3 })
        assertTrue(AppRun.waitFor { pager.currentItem == 3 })
        assertEquals(sel, name(1).currentTextColor)

        // A first back press only warns with a toast and keeps the screen open.
        assertEquals("再按一次退出应用", toastAfter { main.onBackPressed() })
        assertFalse(main.isFinishing)
        // Letting 1100 ms pass on the looper clock makes the next press count as a first press
        // again, so it warns rather than exits; the press at 216 comes straight after it and
        // finishes the screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        Thread.sleep(1100) // the app reads the wall clock
        assertEquals("再按一次退出应用", toastAfter { main.onBackPressed() })
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /**
     * Builds the clipboard payload the app accepts as a login token: JSON with the token and an
     * expiry in epoch seconds, encrypted with AES/CBC/PKCS5Padding under a fixed key and IV, then
     * Base64-encoded with the standard encoder.
     */
    private fun clipToken(token: String, expire: Long): String {
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec("dyMelviliaAesKey".toByteArray(), "AES"), IvParameterSpec("dyMelviliaAes_IV".toByteArray()))
        return Base64.getEncoder().encodeToString(c.doFinal("{\"token\":\"$token\",\"expire\":$expire}".toByteArray()))
    }

    @Test
    fun userSwitchByClipboardTokenPageLogoutAndServerSwitch() {
        // a later cold start: consent stored when the application starts, which then watches its activities
        SPManager.putValue(SPManager.AGREE_USER_PROTOCOL, true)
        // Running the application's onCreate again makes it start up as it would on a cold start.
        app.onCreate()
        // This channel makes a new guest without a mobile number get the bind dialog, which the
        // check at 240 relies on.
        System.setProperty("app.channel", "tuiach01_install")
        val ctl = launchMain()
        val main = ctl.get()
        val bind = try {
            assertTrue(loggedIn(main))
            ShadowDialog.getLatestDialog()
        } finally {
            System.clearProperty("app.channel")
        }
        assertTrue(bind.isShowing && bind.findViewById<View>(R.id.et_mobile) != null)
        val guest = user.uid
        // Locked on the store because the stub server's request threads use the same store; the
        // new record supplies a second valid token.
        val other = synchronized(AppRun.server.store) { AppRun.server.store.newUser(null) }
        // Puts the encrypted token on the clipboard, sends the screen to the background, reports
        // the UI as hidden, then brings it back. Returning to the foreground is what makes the app
        // read the clipboard.
        fun backFromBackground(expire: Long) {
            main.getSystemService(ClipboardManager::class.java)
                .setPrimaryClip(android.content.ClipData.newPlainText("t", clipToken(other.token, expire)))
            ctl.pause().stop()
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            ctl.restart().start().resume()
        }
        // In seconds, matching the expire field of the payload.
        val now = TimeUtils.getNowMills() / 1000
        // An expiry 60 s in the past is rejected with a toast. The clipboard is still emptied and
        // the current guest stays logged in.
        assertEquals("此Token已过期", toastAfter { backFromBackground(now - 60) })
        assertEquals("", clipboard())
        assertEquals(guest, user.uid)

        tabs(main).getChildAt(3).performClick() // the mine tab, to see it reload for the new user
        // An expiry one hour ahead is accepted, so the app logs in as the other stub user.
        backFromBackground(now + 3600)
        assertTrue(AppRun.waitFor { user.uid == other.uid })
        assertEquals("", clipboard())
        assertFalse(bind.isShowing) // the previous user's bind dialog is dismissed
        val nickname = main.findViewById<TextView>(R.id.tv_user_nickname)
        assertTrue(AppRun.waitFor { nickname.text.toString() == other.nickname })

        // the page's logout logs in again as a new guest
        js(main).logout()
        // A new guest gets a uid different from the user who logged out.
        assertTrue(AppRun.waitFor { user.isLogin() && user.uid != other.uid })
        val second = user.uid

        // About: ten logo taps show the channel and the server switch, which logs in again
        val about = Robolectric.buildActivity(AboutMeActivity::class.java).setup().get()
        val logo = about.findViewById<View>(R.id.iv_app_logo)
        // Nine taps show nothing; the tenth shows a toast with the channel, here the default one
        // because the property was cleared.
        repeat(9) { logo.performClick() }
        assertTrue(toastAfter { logo.performClick() }!!.startsWith("channel=official"))
        val list = about.findViewById<RecyclerView>(R.id.recycler_view)
        AppRun.idle()
        // The server switch row is at the end of the list and may be off screen, so the list is
        // scrolled to its last item before the rows are searched.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        AppRun.idle()
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .single { AppRun.visibleTexts(it).contains("切换服务器") }
        row.performClick()
        // Switching the server closes the About screen and logs in again, and the new token must
        // be one the stub server knows.
        assertTrue(about.isFinishing)
        assertTrue(AppRun.waitFor { user.isLogin() && user.uid != second })
        assertTrue(AppRun.server.store.byToken.containsKey(user.accessToken))
    }

    @Test
    fun homePageLoadsWithTokenAndItsMusicFollowsTheScreen() {
        // Lets Robolectric's media player prepare the background music URL: it reports a 60000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HttpHost.HOST + "music/bgm.mp3"), ShadowMediaPlayer.MediaInfo(60000, 0))
        val ctl = launchMain()
        val main = ctl.get()
        assertTrue(loggedIn(main))
        // The home page URL is the H5 app path with the current access token as its only query
        // parameter.
        val home = getH5HttpUrl("app") + "?token=" + user.accessToken
        assertEquals(home, web(main).lastLoadedUrl)
        val tabs = tabs(main)
        tabs.getChildAt(2).performClick()
        // Selecting the home tab from another tab reloads the home page, unlike re-tapping the
        // current tab in the earlier test.
        main.findViewById<com.tencent.smtt.sdk.WebView>(R.id.web_view).loadUrl("about:blank")
        tabs.getChildAt(0).performClick()
        assertEquals(home, web(main).lastLoadedUrl) // reloaded on selection

        // Reads MediaUtils' private player by reflection; playing() reports false while no player
        // exists.
        val field = MediaUtils::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }
        fun playing() = (field.get(MediaUtils) as MediaPlayer?)?.isPlaying == true
        try {
            // Bridge argument 1 starts the music and 2 at 312 stops it.
            js(main).operateMusic(1)
            assertTrue(AppRun.waitFor { playing() })
            tabs.getChildAt(1).performClick() // leaving the home tab pauses the music
            assertTrue(AppRun.waitFor { !playing() })
            tabs.getChildAt(0).performClick()
            // Pausing the activity must pause the music, even with the home tab selected.
            ctl.pause()
            AppRun.idle()
            assertFalse(playing())
            ctl.resume() // back on the home tab: OperateMusic(true) resumes it
            assertTrue(AppRun.waitFor { playing() })
            js(main).operateMusic(2)
            assertTrue(AppRun.waitFor { !playing() })
        } finally {
            // Stops the player and resets the private wanted flag, so the next test starts from
            // the same MediaUtils state.
            MediaUtils.stopPlayer()
            MediaUtils::class.java.getDeclaredField("wanted").apply { isAccessible = true }.set(MediaUtils, false)
        }
    }

    @Test
    fun pageJumpsOpenWebPagesWithTokenAndBoxInfo() {
        val main = AppRun.startLoggedIn()
        val token = user.accessToken
        // Paths with and without a query string, to check how the token is appended in each case.
        for (path in listOf("shop/info?id=1", "box/info?id=2", "protocol/user_agreement", "share?setMarginTop=1")) {
            PageJumpUtils.jumpByUrl(main, getH5HttpUrl(path))
            val web = Robolectric.buildActivity(WebViewActivity::class.java, next(main)).setup().get()
            // The token is joined with & when the path already has a query and with ? otherwise:
            // "shop/info?id=1" loads ".../shop/info?id=1&token=T", while "protocol/user_agreement"
            // loads ".../protocol/user_agreement?token=T".
            assertEquals(getH5HttpUrl(path) + (if ("?" in path) "&" else "?") + "token=" + token, web(web).lastLoadedUrl)
        }
        PageJumpUtils.jumpByUrl(main, "dcmh://activity/MyCouponActivity?from=push")
        val intent = next(main)!!
        assertEquals(MyCouponActivity::class.java.name, intent.component!!.className)
        assertEquals("push", intent.getStringExtra("from"))
        assertEquals("页面地址有误", toastAfter { PageJumpUtils.jumpByUrl(main, "dcmh://activity/NoSuchActivity") })

        val boxs = "[{\"id\":1}]"
        val open = Intent(main, WebViewActivity::class.java).putExtra("url", getH5HttpUrl("box/combination")).putExtra("boxsInfo", boxs)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, open).setup().get()
        // The boxsInfo extra is appended after the token with Uri.encode, so its JSON brackets and
        // quotes go out escaped.
        assertEquals(getH5HttpUrl("box/combination") + "?token=" + token + "&boxsInfo=" + android.net.Uri.encode(boxs),
            web(web).lastLoadedUrl)
    }

    @Test
    fun bridgeNavigationFromThePage() {
        val main = AppRun.startLoggedIn()
        val js = js(main)
        // A blind box purchase opens order confirmation with orderType 2 and passes the page's
        // JSON through unchanged as goodsInfoJson.
        js.buyBlindBox("{\"box_id\":1,\"num\":2}")
        var i = next(main)!!
        assertEquals(OrderConfirmationActivity::class.java.name, i.component!!.className)
        assertEquals(2, i.getIntExtra("orderType", 0))
        assertEquals("{\"box_id\":1,\"num\":2}", i.getStringExtra("goodsInfoJson"))
        assertTrue(i.getStringExtra("orderInfoJson")!!.isNotEmpty())
        // For goods the orderType follows the JSON's type field, here 5.
        js.goodsPay("{\"id\":1,\"num\":1,\"type\":5,\"attr_conf\":{}}")
        i = next(main)!!
        assertEquals(OrderConfirmationActivity::class.java.name, i.component!!.className)
        assertEquals(5, i.getIntExtra("orderType", 0))
        js.goodsPay("{\"id\":1,\"num\":1,\"type\":5}") // a product without attributes
        assertEquals(OrderConfirmationActivity::class.java.name, nextClass(main))
        // The three-string overload opens an order of type 1.
        js.goodsPay("1", "1", "1")
        i = next(main)!!
        assertEquals(1, i.getIntExtra("orderType", 0))
        assertTrue(i.getStringExtra("orderInfoJson")!!.isNotEmpty())

        js.openBillActivity(2)
        i = next(main)!!
        assertEquals(MyBillActivity::class.java.name to 2, i.component!!.className to i.getIntExtra("selectorType", 0))
        js.openActivityForType(1); assertEquals(RechargeActivity::class.java.name, nextClass(main))
        js.openCouponActivity(); assertEquals(MyCouponActivity::class.java.name, nextClass(main))
        js.openBlindBoxList(); assertEquals(BlindBoxsActivity::class.java.name, nextClass(main))
        js.freeTryOn(); assertEquals(OpenBoxAnimationActivity::class.java.name, nextClass(main))
        js.openActivity(MyCouponActivity::class.java.name); assertEquals(MyCouponActivity::class.java.name, nextClass(main))
        // Makes Robolectric's activity starts throw for activities that cannot be resolved, so
        // openActivity's error path runs and shows its toast; it is turned off again right after.
        shadowOf(app).checkActivities(true)
        assertEquals("页面地址有误", toastAfter { js.openActivity("com.lanvilin.melvilia.NoSuchActivity") })
        shadowOf(app).checkActivities(false)

        // Tab index 2 selects the store fragment on the main screen.
        js.openPageForTab(2)
        assertTrue(AppRun.waitFor { shown(main) is StoreFragment })
        // The cabinet list opens with its pager on page 1; changeBoxCabinetTab then moves it to
        // the requested page.
        js.openBoxCabinetList()
        assertTrue(AppRun.waitFor { shown(main) is BoxCabinetFragment })
        val pager = shown(main).requireView().findViewById<ViewPager>(R.id.view_pager)
        assertTrue(AppRun.waitFor { pager.currentItem == 1 })
        js.changeBoxCabinetTab(4)
        assertTrue(AppRun.waitFor { pager.currentItem == 4 })

        // a web page: startWebViewPage, then back / goback / finishAllWebView close web screens
        js.startWebViewPage(getH5HttpUrl("share"))
        val w1 = Robolectric.buildActivity(WebViewActivity::class.java, next(main)).setup().get()
        js(w1).back()
        assertTrue(w1.isFinishing)
        js.startWebViewPage("https://example.com/a") // another site's page gets no token
        assertEquals("https://example.com/a", web(Robolectric.buildActivity(WebViewActivity::class.java, next(main)).setup().get()).lastLoadedUrl)
        // Any url extra is enough here; the test only needs a web screen whose bridge can go back.
        val w2 = Robolectric.buildActivity(WebViewActivity::class.java, Intent(main, WebViewActivity::class.java).putExtra("url", "x")).setup().get()
        js(w2).goback()
        assertTrue(w2.isFinishing)
        val w3 = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        val w4 = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        // The call made from w4 finishes both w4 and the earlier w3; the idle lets the posted
        // finishes run before the check.
        js(w4).finishAllWebView()
        AppRun.idle()
        assertTrue(w3.isFinishing && w4.isFinishing)
    }

    @Test
    fun bridgeDataAndDeviceMethods() {
        val main = AppRun.startLoggedIn()
        val js = js(main)
        assertEquals(user.accessToken, js.token)
        assertEquals(user.uid.toString(), js.userId)
        assertEquals("official", js.channel)
        // headInfo is Base64 of a JSON object that carries the access token.
        val head = JSONObject(String(Base64.getDecoder().decode(js.headInfo)))
        assertEquals(user.accessToken, head.getString("token"))
        js.sdkInit()
        // sdkInit answers the page by loading a javascript: URL that calls sdkInit with a JSON
        // string argument.
        assertTrue(AppRun.waitFor { web(main).lastLoadedUrl?.startsWith("javascript:sdkInit('{") == true })
        assertEquals("你好", toastAfter { js.showToast("你好") })
        js.copyText("abc")
        AppRun.idle()
        assertEquals("abc", clipboard())
        assertEquals("缓存清除成功", toastAfter { js.clearCache() })
        // clearCache both clears the web view's cache and toasts success.
        assertTrue(web(main).wasClearCacheCalled())
        js.checkUpdate()
        js.openBoxSuccess()
        AppRun.idle()

        js.openBrowser("https://example.com/a")
        val view = next(main)!!
        // openBrowser hands the URL to the system as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW to "https://example.com/a", view.action to view.dataString)
        // An unknown package name gives a toast instead of a started intent.
        assertEquals("未安装该应用", toastAfter { js.launchApp("com.example.none") })
        js.openQQ()
        assertTrue(next(main)!!.dataString!!.startsWith("mqqopensdkapi://"))

        // share and save an image the server serves
        js.shareImage(AppRun.server.baseUrl() + "img/x.png")
        // shareImage downloads the image and offers it through a chooser that wraps an ACTION_SEND
        // intent.
        val chooser = next(main)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/png", send.action to send.type)
        val shared = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The shared content URI must be readable through the content resolver and hold more than
        // 8 bytes of the downloaded image.
        assertTrue(app.contentResolver.openInputStream(shared)!!.use { it.readBytes() }.size > 8)
        // The success toast carries the saved file's path after the fixed prefix, which the next
        // line uses to check the file.
        val saved = toastAfter { js.saveImage(AppRun.server.baseUrl() + "img/x.png") }!!
        assertTrue(saved, saved.startsWith("图片已保存至: "))
        assertTrue(File(saved.removePrefix("图片已保存至: ")).length() > 8)
        // A URL the server does not serve gives a failure toast rather than a saved file.
        assertEquals("图片保存失败", toastAfter { js.saveImage(AppRun.server.baseUrl() + "img/none.jpg") })

        // a page from elsewhere in the same web view gets no token and opens no screen
        main.findViewById<com.tencent.smtt.sdk.WebView>(R.id.web_view).loadUrl("https://example.com/a")
        // The bridge checks the page currently loaded: a page from another site gets null for
        // token and headInfo, and openActivity starts nothing.
        assertNull(js.token)
        assertNull(js.headInfo)
        js.openActivity(MyCouponActivity::class.java.name)
        assertNull(next(main))
    }

    @Test
    fun notificationTapOpensItsPage() {
        val nm = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        val url = getH5HttpUrl("shop/info?id=1")
        // The idle between posts lets the first notification be posted before the next one is
        // created.
        NotifyUtils.createNotify(app, url, "上新啦")
        AppRun.idle(100)
        // a second web page: each notification keeps its own page and title
        val url2 = getH5HttpUrl("shop/info?id=2")
        NotifyUtils.createNotify(app, url2, "补货啦")
        NotifyUtils.createNotify(app, "dcmh://activity/MyBillActivity?selectorType=2", null)
        NotifyUtils.createNotify(app, "other://x", "t")
        val posted = nm.allNotifications
        // Four separate notifications stay posted, so each call gets its own id, while all of them
        // share a single channel.
        assertEquals(4, posted.size)
        assertEquals(1, nm.notificationChannels.size)
        // Keyed by title to the last intent each notification's PendingIntent wraps; two
        // notifications with the same title would collapse into one entry here.
        val byTitle = posted.associate { it.extras.getString("android.title") to shadowOf(it.contentIntent).savedIntents.last() }
        assertEquals(WebViewActivity::class.java.name, byTitle["上新啦"]!!.component!!.className)
        assertEquals(url to "上新啦", byTitle["上新啦"]!!.let { it.getStringExtra("url") to it.getStringExtra(Constants.TITLE) })
        assertEquals(url2 to "补货啦", byTitle["补货啦"]!!.let { it.getStringExtra("url") to it.getStringExtra(Constants.TITLE) })
        // A null title falls back to the app name.
        val bill = byTitle[app.getString(R.string.app_name)]!!
        // selectorType comes from the URL query, so it arrives as the string "2", not an int.
        assertEquals(MyBillActivity::class.java.name to "2", bill.component!!.className to bill.getStringExtra("selectorType"))
        // An unknown scheme opens the main screen.
        assertEquals(MainActivity::class.java.name, byTitle["t"]!!.component!!.className)
    }

    @Test
    fun settingSpansOpenTheirPagesAndColourTheAmount() {
        val main = AppRun.startLoggedIn()
        val tv = TextView(main)
        // Fills the TextView with the upload agreement text, which holds exactly one clickable
        // link.
        UserProSettingUtil.setVideoUploadProSpannable(tv)
        val text = tv.text as Spanned
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("《喵看短视频用户协议》", text.substring(text.getSpanStart(link), text.getSpanEnd(link)))
        link.onClick(tv)
        assertEquals(getH5HttpUrl("protocol/user_agreement"), next(main)?.getStringExtra("url"))
        // getClickableSpan builds a span that opens the given URL in the web screen when clicked.
        UserProSettingUtil.getClickableSpan(main, getH5HttpUrl("share")).onClick(tv)
        assertEquals(getH5HttpUrl("share"), next(main)?.getStringExtra("url"))

        val amount = UserProSettingUtil.getMyWalletWithdrawInfoSpan(tv, "提现 10 元，到账 10 元", "10")
        val span = amount.getSpans(0, amount.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.parseColor("#FFCD43"), span.foregroundColor)
        // The colour lands on the last "10": in "提现 10 元，到账 10 元" the first "10" covers 3..5 and
        // the second covers 11..13, which is the span asserted.
        assertEquals(11 to 13, amount.getSpanStart(span) to amount.getSpanEnd(span))
    }
}
