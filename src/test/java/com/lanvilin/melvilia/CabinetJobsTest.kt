/*
 * Drives the main screen's box cabinet tab under Robolectric the way a user would. Tests tap
 * views, pull lists and read the texts, toasts, dialogs, popups and started intents that result.
 * The backend that AppRun starts holds each user's items, beans, coins and orders. Tests change
 * that store directly to set up a case, then assert both what the screen shows and what the store
 * holds afterwards. openCabinet must run before the list helpers. tab, rows and row find a status
 * tab's list fragment and read its rows through EmptyWrapper. tap resets the app's double-click
 * clock, so consecutive taps all register.
 */
package com.lanvilin.melvilia

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lanvilin.melvilia.AppRun.idle
import com.lanvilin.melvilia.AppRun.server
import com.lanvilin.melvilia.AppRun.visibleTexts
import com.lanvilin.melvilia.AppRun.waitFor
import com.lanvilin.melvilia.api.getPayContentInfo
import com.lanvilin.melvilia.config.MainActivity
import com.lanvilin.melvilia.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.melvilia.entity.eventbus.BoxBuySuccess
import com.lanvilin.melvilia.entity.eventbus.BoxTabEvent
import com.lanvilin.melvilia.entity.user.UserInfo
import com.lanvilin.melvilia.ui.blindbox.BlindBoxBuySuccessActivity
import com.lanvilin.melvilia.ui.blindbox.BlindBoxStatusOneTabFragment
import com.lanvilin.melvilia.ui.blindbox.OpenBoxAnimationActivity
import com.lanvilin.melvilia.ui.main.BoxCabinetFragment
import com.lanvilin.melvilia.ui.store.OrderConfirmationActivity
import com.lanvilin.melvilia.view.BlindBoxOpenResultDialog
import com.melvilia.develop.base.AbsListFragment
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.ui.WebViewActivity
import com.melvilia.develop.ui.WebViewFragment
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.http.JSONUtils
import com.melvilia.develop.utils.http.okhttp.MyOkHttpCallback
import com.melvilia.develop.utils.java_impi.JavaScriptInterfaceImpl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stub.server.Store
import java.time.Duration

/** Box cabinet jobs (J8–J14, J20): the cabinet tab of the main screen, run like a user against the backend replacement. */
class CabinetJobsTest : AppTest() {
    /**
     * Set by openCabinet or startLoggedIn at the start of each test, because every test launches
     * the app afresh.
     */
    private lateinit var main: MainActivity
    private lateinit var cab: BoxCabinetFragment
    /**
     * Looks up the store record of the logged-in user by uid on every read, so assertions always
     * see the backend's current state. The `!!` fails the test if no such user exists.
     */
    private val user: Store.User get() = server.store.users[UserInfo.getInstance().uid]!!

    /** The open-box sound: Robolectric's media player needs to be told the asset is playable. */
    @Before
    fun playableSound() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }

    /** Starts the app, runs [before] (backend set-up), taps the bottom tab "盒柜"; the "wait open" list has loaded. */
    private fun openCabinet(before: () -> Unit = {}) {
        // Runs before after login but before the cabinet tab is tapped, so store changes made
        // there are in place when the cabinet's lists first load.
        main = AppRun.startLoggedIn()
        before()
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(1).performClick()
        // Waits until the cabinet fragment exists and has a view. Until then the lookup below
        // would find nothing to read tabs from.
        assertTrue(waitFor { main.supportFragmentManager.fragments.any { it is BoxCabinetFragment && it.view != null } })
        cab = main.supportFragmentManager.fragments.first { it is BoxCabinetFragment } as BoxCabinetFragment
        // At least one row in status 0 shows that the first status tab's list has loaded.
        assertTrue(waitFor { rows(0).isNotEmpty() })
    }

    @Suppress("UNCHECKED_CAST")
    private fun tab(status: Int): AbsListFragment<CabinetBlindBoxBean> = cab.childFragmentManager.fragments.first {
        // The two list fragment classes keep the status under different argument keys: "type" for
        // BlindBoxStatusOneTabFragment and "tab_id" otherwise. The default -1 never matches. Only
        // pages with a view are taken, and first throws if none matches, which is why callers wrap
        // it in runCatching.
        it.arguments!!.getInt(if (it is BlindBoxStatusOneTabFragment) "type" else "tab_id", -1) == status && it.view != null
    } as AbsListFragment<CabinetBlindBoxBean>

    /**
     * Reads the EmptyWrapper's data, which is the inner adapter's list. The empty row is not
     * counted, so an empty tab gives an empty list even while the empty view shows.
     */
    private fun rows(status: Int) = tab(status).emptyWrapper.datas.map { (it as CabinetBlindBoxBean).name }

    private fun pager() = cab.requireView().findViewById<ViewPager>(R.id.view_pager)

    /** Taps the cabinet's status tab [status] and waits for its list to load [n] rows. */
    private fun showTab(status: Int, n: Int = user.items.count { it.tab == status }) {
        // The tab index is used as the status value. Tab i of the tab layout shows status i.
        val title = cab.requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).getTitleView(status)
        (title.parent as View).performClick()
        // runCatching turns a page that is not created yet into false, so the wait keeps polling
        // instead of failing.
        assertTrue(waitFor { pager().currentItem == status && runCatching { rows(status).size == n }.getOrDefault(false) })
        // A reload started by the tab selection drops the rows' selection when it answers: let it land first.
        AppRun.settle()
    }

    /** Pulls the list of tab [status] up (next page) or down (reload), once it has settled. */
    private fun pull(status: Int, up: Boolean) {
        val srl = tab(status).requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        // The refresh layout refuses to start while another refresh or load is running. Waiting
        // for RefreshState.None lets the assertion below check that this pull really started.
        assertTrue(waitFor { srl.state == RefreshState.None })
        assertTrue(if (up) srl.autoLoadMore() else srl.autoRefresh())
    }

    /** Visits the store tab (its balance line shows the beans) so it is there to refresh later. */
    private fun visitStore() {
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(2).performClick()
        // Waits until the store tab has loaded and shows the balance, so the store fragment exists
        // when later steps check it again.
        assertTrue(waitFor { storeBalance() == "当前彩豆500个" })
    }

    private fun storeBalance() = main.findViewById<TextView>(R.id.tv_current_balance).text.toString()

    private fun texts(f: Fragment) = visibleTexts(f.requireView())

    /** Taps [v] as a user who paused first (the app ignores a second tap within 500 ms of the last). */
    private fun tap(v: View) {
        // Clears the app's static last-click time, so the 500 ms double-tap guard never drops this
        // tap.
        BaseCompatActivity::class.java.getDeclaredField("sLastClickTime").apply { isAccessible = true }.set(null, 0L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // performClick returns true only if a click listener is attached, so tapping a view with
        // no action fails here.
        assertTrue(v.performClick())
        // Runs the main looper for 200 ms, so handlers, dialogs and requests started by the tap
        // can proceed before the next step.
        idle(200)
    }

    /** The view under [root] showing exactly [text]. */
    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        // Searches depth-first in child order and returns the first TextView whose whole text
        // matches.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Only the most recent dialog is seen, and only while it is showing. A dismissed latest dialog
     * reads as null.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    private fun popup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }
    /**
     * Waits for the activity to start a screen, then takes that intent off the queue. A second
     * call sees the next start instead.
     */
    private fun started(from: android.app.Activity, cls: Class<*>): Intent {
        assertTrue(waitFor { shadowOf(from).peekNextStartedActivity() != null })
        return shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
    }

    /**
     * A name that is not in the tab fails the test with the name and status in the message,
     * instead of returning -1.
     */
    private fun rowsOf(status: Int, name: String) = rows(status).indexOf(name).also { assertTrue("$name in $status", it >= 0) }

    /** Row [i] of tab [status], scrolled into view. */
    private fun row(status: Int, i: Int): View {
        val rv = tab(status).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Rows off screen have no holder, so the list scrolls there first. The wait below lets
        // layout run.
        if (rv.findViewHolderForAdapterPosition(i) == null) rv.scrollToPosition(i)
        assertTrue(waitFor { rv.findViewHolderForAdapterPosition(i) != null })
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** J8: six status tabs, each the user's items of that status; BoxTabEvent / the Mine row switch; pull-up pages, pull-down refreshes. */
    @Test
    fun cabinetTabsListItemsByStatus() {
        openCabinet()
        // Collects the titles of all the tabs in tab order from the tab layout.
        val titles = cab.requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).let { t -> (0 until t.tabCount).map { t.getTitleView(it).text.toString() } }
        assertEquals(listOf("待开盒", "待提货", "待发货", "运输中", "已签收", "已完成"), titles)
        assertEquals(setOf("萌宠欢乐盒", "数码狂欢盒"), rows(0).toSet())
        assertTrue(texts(tab(0)).containsAll(listOf("萌宠欢乐盒", "数量： 2", "数码狂欢盒", "数量： 1")))
        showTab(1)
        assertEquals(setOf("星空猫咪手办", "萌兔钥匙扣", "北欧马克杯"), rows(1).toSet())
        showTab(3)
        assertTrue(texts(tab(3)).containsAll(listOf("香薰加湿器", "单号：SF1234567890")))
        // Posting a BoxTabEvent on the EventBus switches the cabinet's pager to that status and
        // loads its list.
        EventBusUtils.post(BoxTabEvent(5))
        assertTrue(waitFor { pager().currentItem == 5 && runCatching { rows(5) == listOf("萌兔钥匙扣") }.getOrDefault(false) })

        // Mine page: the waiting-to-ship row opens the cabinet on "待发货".
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(3).performClick()
        idle()
        // The tap has no click guard reset, so it relies on idle() having passed enough time since
        // the previous click.
        main.findViewById<View>(R.id.rl_order_contain).performClick()
        assertTrue(waitFor { cab.isVisible && pager().currentItem == 2 && runCatching { rows(2).size == 3 }.getOrDefault(false) })

        // 25 completed items: the first page holds 20, a pull-up adds the rest, a pull-down reloads from the backend.
        repeat(25) { server.store.addGoodsItem(user, 9, 1, 5) }
        // The tab now holds 25 added items plus one that was already there, but the first page
        // returns only 20 rows.
        showTab(5, 20)
        pull(5, true)
        // The pull-up fetches the next page, bringing the list to all 26 rows.
        assertTrue(waitFor { rows(5).size == 26 })
        // Removing items from the store changes nothing on screen until the pull-down reload asks
        // the backend again.
        user.items.removeIf { it.tab == 5 && it.goods_id == 9 }
        pull(5, false)
        assertTrue(waitFor { rows(5) == listOf("萌兔钥匙扣") })
        // An emptied tab shows the empty view.
        user.items.removeIf { it.tab == 5 }
        pull(5, false)
        // rows is empty while the empty view's text appears in the fragment's view, which shows
        // the EmptyWrapper swap.
        assertTrue(waitFor { rows(5).isEmpty() && "空空如也" in texts(tab(5)) })
    }

    /** J9: select in "wait open" (one / all, the icon follows), open → buy-success screen → boxes opened one at a time. */
    @Test
    fun openSelectedBoxesOneAtATime() {
        // A fixed seed makes the backend's random choices the same on every run.
        server.store.rnd.setSeed(7)
        // The store tab is visited before the cabinet, so its balance can be checked after boxes
        // are opened.
        openCabinet { visitStore() }
        val v = tab(0).requireView()
        tap(v.findViewById(R.id.tv_sure_left))
        assertEquals("请选中商品后选择开盒", toast())
        val all = v.findViewById<ImageView>(R.id.iv_all_selector)
        // Compares the drawable's source resource through Robolectric's shadow. This is how the
        // state of the select-all icon is read.
        fun allOn() = shadowOf(all.drawable).createdFromResId == R.drawable.icon_option_selected
        tap(all)
        assertTrue(allOn() && tab(0).emptyWrapper.datas.all { (it as CabinetBlindBoxBean).selsctor })
        // One row off turns the icon off; 全选 then follows the icon and selects every row again.
        tap(row(0, 0))
        assertFalse(allOn())
        tap(all)
        assertTrue(allOn() && tab(0).emptyWrapper.datas.all { (it as CabinetBlindBoxBean).selsctor })
        // Several rows: the buy-success screen shows the total count and no single name.
        tap(v.findViewById(R.id.tv_sure_left))
        val several = Robolectric.buildActivity(BlindBoxBuySuccessActivity::class.java, started(main, BlindBoxBuySuccessActivity::class.java)).setup().get()
        // The total count is 3 here: 2 of one box plus 1 of the other.
        assertTrue("数量*3" in visibleTexts(several.window.decorView) && "萌宠欢乐盒" !in visibleTexts(several.window.decorView))
        tap(several.findViewById(R.id.iv_close))
        // With every row selected, the icon is on, so this tap clears all rows.
        tap(all)
        assertFalse(allOn())
        val pet = rowsOf(0, "萌宠欢乐盒")
        // There are exactly two rows, so 1 - pet is the other row. If pet is 0, it is row 1.
        tap(row(0, 1 - pet))
        tap(row(0, pet))
        assertTrue(allOn())
        // Deselecting the other row leaves only the pet box selected, which is what the next open
        // uses.
        tap(row(0, 1 - pet))
        assertFalse(allOn())
        tap(v.findViewById(R.id.tv_sure_left))
        val buy = Robolectric.buildActivity(BlindBoxBuySuccessActivity::class.java, started(main, BlindBoxBuySuccessActivity::class.java)).setup().get()
        assertTrue(visibleTexts(buy.window.decorView).containsAll(listOf("萌宠欢乐盒", "数量*2", "手动开盒")))
        tap(buy.findViewById(R.id.tv_sure_right))
        val intent = started(buy, OpenBoxAnimationActivity::class.java)
        // The intent carries the chosen ids as an array string and maxNum equal to the selected
        // quantity, 2.
        assertEquals("[1]" to 2, intent.getStringExtra("ids") to intent.getIntExtra("maxNum", 0))
        var beans = user.beans
        val open = Robolectric.buildActivity(OpenBoxAnimationActivity::class.java, intent).setup().get()
        // Each pass covers one opened box. The first dialog offers the next box, and the second
        // offers a return to the cabinet.
        for (n in 1..2) {
            assertTrue(waitFor { (dialog() as? BlindBoxOpenResultDialog)?.let { find(it.window!!.decorView, "恭喜获得") } != null })
            val d = dialog()!!.window!!.decorView
            // After n opens, 2 - n unopened boxes of that kind remain in status 0 in the store.
            assertEquals(2 - n, user.items.count { it.tab == 0 && it.box_id == 1 })
            // Expects the goods just won to be the first status-1 item in the store's list.
            val got = server.store.goods[user.items.first { it.tab == 1 }.goods_id]!!
            assertEquals(got.name, d.findViewById<TextView>(R.id.tv_goods_name).text.toString())
            // The price is shown without a trailing ".0". For example, a cash_price of 59.0
            // appears as 售价¥59.
            assertTrue(visibleTexts(d).contains("售价¥" + got.cash_price.toString().removeSuffix(".0")))
            val tip = d.findViewById<TextView>(R.id.tv_extra_award_tip)
            // The extra-award tip is shown exactly when this open raised the user's beans.
            assertEquals(user.beans > beans, tip.visibility == View.VISIBLE)
            beans = user.beans
            if (n == 1) tap(find(d, "开启下一个")!!)
            else {
                assertTrue(visibleTexts(d).containsAll(listOf("回到盒柜", "再来一发¥29")))
                assertNull(find(d, "开启下一个")?.takeIf { it.isShown })
                tap(find(d, "回到盒柜")!!)
            }
        }
        // Once both boxes are opened, status 0 keeps only the other box and status 1 grows from 3
        // to 5 rows.
        assertTrue(waitFor { open.isFinishing && rows(0) == listOf("数码狂欢盒") && rows(1).size == 5 })
        assertEquals(5, user.items.count { it.tab == 1 })
        assertTrue(waitFor { storeBalance() == "当前彩豆${user.beans.toInt()}个" })
    }

    /** J10: the page's freeTryOn opens a box through try_play; the dialog offers the box; the backend keeps nothing. */
    @Test
    fun tryPlayOpensABoxAndKeepsNothing() {
        main = AppRun.startLoggedIn()
        // A snapshot of every item's (mg_id, status) and of the beans, compared after the try open
        // to show the backend changed nothing.
        val before = user.items.map { it.mg_id to it.tab } to user.beans
        val web = main.supportFragmentManager.fragments.first { it is WebViewFragment }
        // Reads the fragment's private jsInterface field by reflection, so the test can call the
        // method the web page would call.
        val js = WebViewFragment::class.java.getDeclaredField("jsInterface").apply { isAccessible = true }.get(web) as JavaScriptInterfaceImpl
        js.freeTryOn()
        val open = Robolectric.buildActivity(OpenBoxAnimationActivity::class.java, started(main, OpenBoxAnimationActivity::class.java)).setup().get()
        assertTrue(waitFor { dialog() is BlindBoxOpenResultDialog })
        val d = dialog()!!.window!!.decorView
        val name = d.findViewById<TextView>(R.id.tv_goods_name).text.toString()
        assertTrue(server.store.goods.values.any { it.name == name })
        assertTrue(visibleTexts(d).contains("去整一盒瞧瞧"))
        // The right-hand option is not shown for a try open.
        assertFalse(d.findViewById<View>(R.id.tv_option_right).isShown)
        assertEquals(before, user.items.map { it.mg_id to it.tab } to user.beans)
        tap(find(d, "去整一盒瞧瞧")!!)
        // The button opens the box's detail page in WebViewActivity, and the open-box screen then
        // finishes.
        assertTrue(started(open, WebViewActivity::class.java).getStringExtra("url")!!.contains("box/info?id="))
        assertTrue(waitFor { open.isFinishing })
    }

    /** J11: recycle selected "wait claim" items: the popup shows their worth, confirming pays it and removes them. */
    @Test
    fun recycleSelectedItems() {
        openCabinet { visitStore() }
        showTab(1)
        val v = tab(1).requireView()
        tap(v.findViewById(R.id.tv_sure_left))
        assertEquals("请选中商品后选择回收", toast())
        // Selects only the keychain row.
        tap(row(1, rowsOf(1, "萌兔钥匙扣")))
        tap(v.findViewById(R.id.tv_sure_left))
        assertTrue(waitFor { popup() != null })
        val p = popup()!!.contentView
        // The popup shows how many beans the selected items are worth.
        assertTrue(visibleTexts(p).containsAll(listOf("彩豆可兑换64个", "回收成彩豆", "确认回收")))
        tap(p.findViewById(R.id.tv_sure))
        assertTrue(waitFor { dialog()?.let { visibleTexts(it.window!!.decorView).contains("彩豆64个") } == true })
        assertNull(popup())
        // The recycled item leaves status 1, so the list drops from 3 rows to 2.
        assertTrue(waitFor { rows(1).size == 2 && "萌兔钥匙扣" !in rows(1) })
        // The worth is paid into beans: 500 + 64 = 564.
        assertEquals(564.0, user.beans, 0.0)
        assertTrue(waitFor { storeBalance() == "当前彩豆564个" })
    }

    /** J12: the spec popup: an unchosen group is named in a toast; a full choice is stored and shown on the row. */
    @Test
    fun chooseGoodsSpec() {
        openCabinet()
        showTab(1)
        val k = rowsOf(1, "北欧马克杯")
        // A row without a chosen spec shows this prompt in its spec label, and tapping the label
        // opens the spec popup.
        val attr = row(1, k).findViewById<TextView>(R.id.tv_goods_attr)
        assertEquals("请选择商品规格", attr.text.toString())
        tap(attr)
        assertTrue(waitFor { popup()?.contentView?.let { find(it, "雾蓝") } != null })
        val p = popup()!!.contentView
        assertTrue(visibleTexts(p).containsAll(listOf("北欧马克杯", "类别", "尺寸", "奶白", "350ml", "500ml")))
        tap(find(p, "雾蓝")!!)
        tap(p.findViewById(R.id.tv_sure))
        // With a color picked but no size, the toast names the missing group and the popup stays
        // open.
        assertEquals("请选择尺寸", toast())
        assertNotNull(popup())
        tap(find(p, "500ml")!!)
        tap(p.findViewById(R.id.tv_sure))
        // The row shows the chosen values joined with a trailing space after each, hence the space
        // at the end.
        assertTrue(waitFor { popup() == null && row(1, k).findViewById<TextView>(R.id.tv_goods_attr).text.toString() == "雾蓝 500ml " })
        val item = user.items.first { it.goods_id == 8 && it.tab == 1 }
        // The choice is saved in the store under the keys "color" and "size", and the item is
        // flagged as having its spec chosen.
        assertEquals(mapOf("color" to "雾蓝", "size" to "500ml"), item.attr)
        assertTrue(item.specChosen)
    }

    /** J13: deliver: a mobile is needed, every spec chosen, then the freight order (type 4) is paid with coins. */
    @Test
    fun deliverSelectedItemsPayingFreightWithCoins() {
        // Marks the keychain's spec as chosen before the cabinet loads, so only the mug lacks a
        // spec in the checks below.
        openCabinet { user.items.first { it.goods_id == 1 && it.tab == 1 }.apply { specChosen = true; attr["color"] = "樱花粉" } }
        showTab(1)
        val v = tab(1).requireView()
        tap(row(1, rowsOf(1, "萌兔钥匙扣")))
        tap(row(1, rowsOf(1, "星空猫咪手办")))
        tap(v.findViewById(R.id.tv_sure_right))
        // With no mobile number on the user, delivering opens a dialog asking for one, and no
        // screen starts.
        assertNotNull(dialog()?.findViewById(R.id.et_mobile))
        dialog()!!.dismiss()
        assertNull(shadowOf(main).peekNextStartedActivity())
        // Sets the mobile on the logged-in user object, so the next delivery attempt passes that
        // check.
        UserInfo.getInstance().mobile = "13800138000"
        val mug = rowsOf(1, "北欧马克杯")
        // Adds the mug, whose spec is not chosen, to the two selected rows.
        tap(row(1, mug))
        tap(v.findViewById(R.id.tv_sure_right))
        assertEquals("请选择商品规格", toast())
        // The rejected row shows its spec tip, and nothing starts.
        assertTrue(row(1, mug).findViewById<View>(R.id.tv_goods_attr_tip).isShown)
        assertNull(shadowOf(main).peekNextStartedActivity())
        // Deselects the mug, leaving only the two items whose specs are chosen.
        tap(row(1, mug))
        tap(v.findViewById(R.id.tv_sure_right))
        val intent = started(main, OrderConfirmationActivity::class.java)
        assertEquals(4, intent.getIntExtra("orderType", 0))
        val order = Robolectric.buildActivity(OrderConfirmationActivity::class.java, intent).setup().get()
        assertTrue(waitFor { visibleTexts(order.window.decorView).let { t -> t.any { it.contains("张三") } && t.containsAll(listOf("萌兔钥匙扣", "星空猫咪手办")) } })
        // Freight is ¥10, and it is the whole total of this order.
        assertEquals("¥10" to "¥10", order.findViewById<TextView>(R.id.tv_freight).text.toString() to order.findViewById<TextView>(R.id.tv_total_price).text.toString())
        val pay = order.findViewById<RecyclerView>(R.id.recycler_view_pay)
        // Picks the second payment option in the pay list.
        tap(pay.findViewHolderForAdapterPosition(1)!!.itemView)
        tap(order.findViewById(R.id.stv_sure))
        assertTrue(waitFor { toast() == "支付成功" })
        // The ¥10 freight is taken from coins, which fall to 90.
        assertEquals(90.0, user.coins, 0.0)
        assertEquals(listOf(8), user.items.filter { it.tab == 1 }.map { it.goods_id })
        // The delivered items move to status 2 alongside the ones already waiting there.
        assertEquals(setOf(1, 3, 5, 6, 7), user.items.filter { it.tab == 2 }.map { it.goods_id }.toSet())
        assertTrue(waitFor { rows(1) == listOf("北欧马克杯") })
    }

    /** J14: copy a tracking number; a stock-out item is exchanged for coins, a type-3 one asks a refund. */
    @Test
    fun otherTabsCopyExchangeRefund() {
        openCabinet()
        showTab(3)
        // Copies the tracking number of the first row in status 3.
        tap(row(3, 0).findViewById(R.id.tv_copy))
        assertEquals("单号复制成功", toast())
        val clip = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("SF1234567890", clip.primaryClip!!.getItemAt(0).text.toString())
        showTab(2)
        val vip = row(2, rowsOf(2, "视频会员月卡")).findViewById<TextView>(R.id.tv_stockout_exchange)
        assertEquals("缺货兑换", vip.text.toString())
        tap(vip)
        // The exchange dialog offers coins or beans for the out-of-stock item. The test takes the
        // coins.
        assertTrue(waitFor { dialog()?.let { find(it.window!!.decorView, "兑换10彩币") } != null })
        val d = dialog()!!.window!!.decorView
        assertTrue(visibleTexts(d).contains("兑换120彩豆"))
        tap(find(d, "兑换10彩币")!!)
        assertTrue(waitFor { toast() == "兑换成功" && dialog() == null })
        // The exchange adds 10 coins, giving 110.
        assertEquals(110.0, user.coins, 0.0)
        assertTrue(waitFor { "视频会员月卡" !in rows(2) })
        val refund = row(2, rowsOf(2, "超级会员季卡")).findViewById<TextView>(R.id.tv_stockout_exchange)
        assertEquals("立即退款", refund.text.toString())
        tap(refund)
        assertTrue(waitFor { toast() == "申请提交成功,\n需1～2个工作日审核打款" })
        // The refund request sets the item's status in the store to -2, and the row then reads
        // 退款中.
        assertEquals(-2, user.items.first { it.goods_id == 7 }.status)
        assertTrue(waitFor { row(2, rowsOf(2, "超级会员季卡")).findViewById<TextView>(R.id.tv_stockout_exchange).text.toString() == "退款中" })
        // exchanged meanwhile: the reloaded row shows its own status and no button
        user.items.first { it.goods_id == 7 }.status = 8
        // The store status is changed behind the app's back, and the pull-down reload brings the
        // new status into the row.
        pull(2, false)
        assertTrue(waitFor { "缺货 已换货" in visibleTexts(row(2, rowsOf(2, "超级会员季卡"))) })
        val done = row(2, rowsOf(2, "超级会员季卡"))
        assertEquals("已换货", done.findViewById<TextView>(R.id.tv_status).text.toString())
        // Once exchanged, the row shows its status text and hides the action button.
        assertEquals(View.GONE, done.findViewById<View>(R.id.tv_stockout_exchange).visibility)
    }

    /** J20: a box bought on the payment page: the buy-success dialog; "open now" looks the order up and opens its boxes. */
    @Test
    fun boxBoughtOnPaymentPageOpensFromDialog() {
        main = AppRun.startLoggedIn()
        var orderNo = ""
        // Calls the payment API directly to create a cash order for 2 of box 1. The order stays
        // unpaid until the test marks it paid in the store.
        getPayContentInfo(mutableMapOf("type" to "2", "pay_type" to "1", "members_address_id" to "0", "body" to "[{\"id\":1,\"nums\":2}]"),
            object : MyOkHttpCallback() {
                override fun onSuccessNoCode(result: String) { orderNo = JSONUtils.formatJSONObjectWithData(result).getString("order_no") }
            })
        assertTrue(waitFor { orderNo.isNotEmpty() })
        // Posts the same event a finished payment page would post. This event opens the
        // buy-success dialog on the main screen.
        EventBusUtils.post(BoxBuySuccess(orderNo, "萌宠欢乐盒", "img/box1.png", "2"))
        assertTrue(waitFor { dialog()?.let { visibleTexts(it.window!!.decorView).contains("萌宠欢乐盒*2") } == true })
        // The cash order is still unpaid: the lookup says so and nothing opens.
        tap(dialog()!!.findViewById(R.id.tv_sure_left))
        assertTrue(waitFor { toast() == "订单尚未支付" })
        assertNull(shadowOf(main).peekNextStartedActivity())
        // Marking the order paid in the store lets the next tap's lookup succeed.
        server.store.orders[orderNo]!!.paid = true
        tap(dialog()!!.findViewById(R.id.tv_sure_left))
        val intent = started(main, OpenBoxAnimationActivity::class.java)
        // The two boxes of the order arrive as two ids, with maxNum 2.
        assertEquals("[1,1]" to 2, intent.getStringExtra("ids") to intent.getIntExtra("maxNum", 0))
        // The dialog closes once the open-box screen starts.
        assertTrue(waitFor { dialog() == null })
    }
}
