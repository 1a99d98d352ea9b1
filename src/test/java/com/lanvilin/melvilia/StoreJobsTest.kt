/*
 * Drives the store side of the app under Robolectric against the stub server's Store. It covers
 * the store tab and its categories, the price range filter, search, the blind box list, order
 * confirmation with coupons, addresses and payment types, and recharge. Screens are reached
 * through the main tabs or by calling the page bridge directly, and each new screen is built from
 * the intent its opener started. Tests edit the shared Store: goods, boxes, price ranges, and the
 * current user's coins and addresses. withMore and the price range test undo their edits in
 * finally blocks.
 */
package com.lanvilin.melvilia

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.JsonArray
import com.lanvilin.melvilia.api.HttpHost
import com.lanvilin.melvilia.config.MainActivity
import com.lanvilin.melvilia.entity.PaySuccess
import com.lanvilin.melvilia.entity.mine.CouponEntity
import com.lanvilin.melvilia.entity.user.UserInfo
import com.lanvilin.melvilia.ui.blindbox.BlindBoxBuySuccessActivity
import com.lanvilin.melvilia.ui.main.BoxCabinetFragment
import com.lanvilin.melvilia.ui.main.StoreFragment
import com.lanvilin.melvilia.ui.mine.MyCanUserCouponActivity
import com.lanvilin.melvilia.ui.mine.MyShippingAddressActivity
import com.lanvilin.melvilia.ui.mine.RechargeActivity
import com.lanvilin.melvilia.ui.mine.adapter.getAmountString
import com.lanvilin.melvilia.ui.store.BlindBoxsActivity
import com.lanvilin.melvilia.ui.store.OrderConfirmationActivity
import com.lanvilin.melvilia.ui.store.SearchGoodsActivity
import com.lanvilin.melvilia.ui.store.StoreTabFragment
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.ui.PayWebViewActivity
import com.melvilia.develop.ui.WebViewActivity
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.java_impi.JavaScriptInterfaceImpl
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.Store

/** Jobs J15–J19, J21: the store tab, price filter, search, blind box list, order confirmation and recharge. */
class StoreJobsTest : AppTest() {
    /**
     * Read on each use, so it is always the store of the current stub server.
     */
    private val store get() = AppRun.server.store
    /**
     * The stub record for the app's current access token; the !! fails the test if the server does
     * not know the token.
     */
    private fun user() = store.byToken[UserInfo.getInstance().accessToken]!!

    /**
     * Unlike a bare intent check, this asserts the started class and returns the screen built and
     * set up from that exact intent.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        assertTrue(AppRun.waitFor { shadowOf(from).peekNextStartedActivity() != null })
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun storeTab(main: MainActivity): StoreFragment {
        // Child 2 of the bottom bar is the store tab.
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(2).performClick()
        AppRun.waitFor { main.supportFragmentManager.fragments.any { it is StoreFragment } }
        // first() throws if the store fragment never appeared, since the wait above is not
        // asserted.
        val f = main.supportFragmentManager.fragments.filterIsInstance<StoreFragment>().first()
        // Waits until the first category list shows some text, so the tabs and their first page
        // have loaded.
        assertTrue(AppRun.waitFor { tabTexts(f, 0).isNotEmpty() })
        return f
    }

    /**
     * Finds the child fragment whose "title" argument equals the text of tab i; it throws if no
     * fragment matches.
     */
    private fun tab(f: StoreFragment, i: Int) =
        f.childFragmentManager.fragments.filterIsInstance<StoreTabFragment>().first { it.arguments?.getString("title") == f.view!!.findViewById<SlidingTabLayout>(R.id.tab_layout).getTitleView(i).text }

    private fun tabTexts(f: StoreFragment, i: Int): List<String> {
        val t = f.childFragmentManager.fragments.filterIsInstance<StoreTabFragment>()
        // Empty while no category fragments exist yet, so the wait in storeTab can poll this
        // without throwing.
        if (t.isEmpty()) return emptyList()
        return AppRun.visibleTexts(tab(f, i).view!!.findViewById(R.id.recycler_view))
    }

    /** Runs [body] with 8 more goods in category 1 and 8 more boxes in the catalogue, so that the lists have a second page. */
    private fun withMore(body: () -> Unit) {
        // IDs chosen above the seeded catalogue's, so they add entries rather than replace them.
        val ids = 101..108
        for (i in ids) {
            store.goods[i] = Store.Goods().apply { id = i; category_id = 1; bean_price = 100; cash_price = 10.0; name = "加购品$i"; image = "img/goods1.png" }
            // The extra boxes share box 1's labels and goods lists by reference; a test that wants
            // different labels must assign a new list, as the blind box test does.
            store.boxes[i] = Store.Box().apply { id = i; price = 9.0; name = "加购盒$i"; icon = "img/box1.png"; labels = store.boxes[1]!!.labels; goods = store.boxes[1]!!.goods }
        }
        // The extra entries are removed even when the body fails.
        try { body() } finally { ids.forEach { store.goods.remove(it); store.boxes.remove(it) } }
    }

    @Test
    fun storeTabShowsBalanceBannersCategoriesAndOpensGoodsDetail() = withMore {
        val main = AppRun.startLoggedIn()
        val f = storeTab(main)
        val root = f.view!!
        assertEquals("当前彩豆500个", root.findViewById<TextView>(R.id.tv_current_balance).text.toString())
        // Checks the banner count shown in the store header.
        assertEquals(3, (root.findViewById<ViewGroup>(R.id.cb_store).getChildAt(1) as ViewGroup).childCount)
        val tabs = root.findViewById<SlidingTabLayout>(R.id.tab_layout)
        assertEquals(listOf("潮玩手办", "数码周边", "生活好物", "虚拟权益"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        val texts = tabTexts(f, 0)
        assertTrue(texts.containsAll(listOf("星空猫咪手办", "机甲少女摆件", "萌兔钥匙扣", "隐藏款星辰龙")))
        assertTrue(texts.none { it == "无线蓝牙耳机" })
        val rv = tab(f, 0).view!!.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        // Pages hold 8 items; with the 8 extra goods the first category has 12, so load more adds
        // the remaining 4.
        assertEquals(8, rv.adapter!!.itemCount)
        tab(f, 0).mSmartRefreshLayout!!.autoLoadMore()
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 12 })
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val web = next(main, WebViewActivity::class.java)
        assertTrue(web.intent.getStringExtra("url")!!.endsWith("shop/info?id=2"))
    }

    /**
     * Keeps only visible texts that are goods names in the store, in screen order, so labels and
     * prices do not count.
     */
    private fun goodsNames(root: View) = AppRun.visibleTexts(root).filter { t -> store.goods.values.any { it.name == t } }

    /** The row of [rv] showing [text]. */
    private fun row(rv: RecyclerView, text: String): View {
        // Only rows currently attached to the RecyclerView are searched.
        fun find() = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { AppRun.visibleTexts(it).contains(text) }
        assertTrue(text, AppRun.waitFor { find() != null })
        return find()!!
    }

    /** A user's tap on an enabled view, not twice in a row (the screens drop a second tap within 500 ms). */
    private fun tap(v: View) {
        assertTrue(v.isEnabled)
        // The last-click time is a static field, so it is set on null; resetting it to 0 makes
        // every tap count even when taps come quickly.
        BaseCompatActivity::class.java.getDeclaredField("sLastClickTime").apply { isAccessible = true }.set(null, 0L)
        v.performClick()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Runs the screen [from] started for a result as [cls], lets [pick] act there and hands its result back. */
    private fun <T : Activity> forResult(from: Activity, cls: Class<T>, pick: (T) -> Unit) {
        // Pops the request so that receiveResult below is matched against the intent the screen
        // started for its result.
        val req = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, req.component?.className)
        val c = Robolectric.buildActivity(cls, req).setup().get()
        pick(c)
        // The picked screen must finish by itself, since finishing sets the result that is handed
        // back.
        assertTrue(AppRun.waitFor { c.isFinishing })
        // Delivers the result code and intent to the opener as the system would, then idles so the
        // opener updates its views.
        shadowOf(from).receiveResult(req, shadowOf(c).resultCode, shadowOf(c).resultIntent)
        AppRun.idle()
    }

    /** Picks the first of the two coupons the order screen [o] offers; returns its value. */
    private fun pickCoupon(o: Activity): Float {
        tap(o.findViewById(R.id.ll_coupon_contain))
        var money = 0f
        forResult(o, MyCanUserCouponActivity::class.java) { c ->
            val rv = c.findViewById<RecyclerView>(R.id.recycler_view)
            // The stub user holds two usable coupons; the first row is picked and its money read
            // from the result intent.
            assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 2 })
            rv.getChildAt(0).performClick()
            money = (shadowOf(c).resultIntent.getSerializableExtra("coupon") as CouponEntity).money
        }
        return money
    }

    private fun payNames(o: Activity) = AppRun.visibleTexts(o.findViewById(R.id.recycler_view_pay))

    /** Opens the price popup of the screen [root], returns the ranges it lists and picks [name]. */
    private fun pickRange(root: View, name: String): List<String> {
        root.findViewById<View>(R.id.tv_price).performClick()
        AppRun.idle()
        // The popup's content view is the range list itself.
        val rv = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        // The names are read before the pick, so the list shows what was offered while the old
        // range was selected.
        val names = AppRun.visibleTexts(rv)
        row(rv, name).performClick()
        return names
    }

    @Test
    fun priceFilterListsOtherRangesAndReloadsEveryCategoryTab() {
        val main = AppRun.startLoggedIn()
        val f = storeTab(main)
        val root = f.view!!
        // While all prices are selected, the list omits "全部价格" and offers the four ranges.
        assertEquals(listOf("0-200彩豆", "201-500彩豆", "501-1000彩豆", "1000彩豆以上"), pickRange(root, "1000彩豆以上"))
        assertEquals("1000彩豆以上", root.findViewById<TextView>(R.id.tv_price).text.toString())
        // One range choice filters every category tab, not only the visible one.
        assertTrue(AppRun.waitFor { goodsNames(tab(f, 0).view!!) == listOf("隐藏款星辰龙") })
        assertTrue(AppRun.waitFor { goodsNames(tab(f, 1).view!!) == listOf("无线蓝牙耳机", "机械键盘") })
        root.findViewById<SlidingTabLayout>(R.id.tab_layout).currentTab = 2
        // A category with no goods in the range shows an empty message instead of rows.
        assertTrue(AppRun.waitFor { tabTexts(f, 2).contains("该分类暂无此价格档位的商品") })
        // Now the current range is left out and "全部价格" is offered again.
        assertEquals(listOf("全部价格", "0-200彩豆", "201-500彩豆", "501-1000彩豆"), pickRange(root, "201-500彩豆"))
        assertTrue(AppRun.waitFor { goodsNames(tab(f, 2).view!!) == listOf("纯棉卡通T恤") })
        assertTrue(AppRun.waitFor { tabTexts(f, 1).contains("该分类暂无此价格档位的商品") })
    }

    @Test
    fun priceFilterWithoutRangesToasts() {
        val ranges = store.priceRanges
        // An empty JsonArray stands for a server with no price ranges; the original array is
        // restored in finally.
        store.priceRanges = JsonArray()
        try {
            val f = storeTab(AppRun.startLoggedIn())
            f.view!!.findViewById<View>(R.id.tv_price).performClick()
            assertEquals("暂无价格区间", ShadowToast.getTextOfLatestToast())
            // No popup is created when there are no ranges.
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
        } finally {
            store.priceRanges = ranges
        }
    }

    @Test
    fun searchListsMatchingGoodsPagedAndRestartsOnNewKeywordOrRange() {
        val main = AppRun.startLoggedIn()
        storeTab(main).view!!.findViewById<View>(R.id.tv_search).performClick()
        val s = next(main, SearchGoodsActivity::class.java)
        val rv = s.findViewById<RecyclerView>(R.id.recycler_view)
        // Search with no keyword lists everything, 10 per page; load more brings the total to 12.
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 10 })
        assertEquals("当前彩豆500个", s.findViewById<TextView>(R.id.tv_current_balance).text.toString())
        s.mSmartRefreshLayout.autoLoadMore()
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 12 })
        val et = s.findViewById<EditText>(R.id.et_store_search)
        et.setText("机")
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The keyword restarts the list from page one, so the adapter holds only the three
        // matches.
        assertTrue(AppRun.waitFor { goodsNames(rv) == listOf("机甲少女摆件", "无线蓝牙耳机", "机械键盘") && rv.adapter!!.itemCount == 3 })
        pickRange(s.window.decorView, "1000彩豆以上")
        // Choosing a range also restarts the search, keeping the keyword and narrowing the matches
        // to two.
        assertTrue(AppRun.waitFor { goodsNames(rv) == listOf("无线蓝牙耳机", "机械键盘") && rv.adapter!!.itemCount == 2 })
    }

    @Test
    fun blindBoxListShowsBoxesPagedOpensDetailAndClosesOnPaySuccess() = withMore {
        // Boxes 102, 104, 106 and 108 get new empty label lists, which leaves box 1's shared list
        // unchanged.
        for (i in 102..108 step 2) store.boxes[i]!!.labels = mutableListOf()
        val main = AppRun.startLoggedIn()
        JavaScriptInterfaceImpl(main, null).openBlindBoxList()
        val list = next(main, BlindBoxsActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.recycler_view)
        // The first page holds 10 boxes and the 11th is on the second page.
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 10 })
        // the second page fails to load (no server), then the next pull asks for it again
        HttpHost.HOST = "http://127.0.0.1:1/"
        // The host is unreachable, so this load more fails with a network toast and the layout
        // returns to its idle state.
        list.mSmartRefreshLayout.autoLoadMore()
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == "网络连接失败" })
        assertTrue(AppRun.waitFor { list.mSmartRefreshLayout.state == RefreshState.None })
        HttpHost.initHttpHost()
        // The failed page adds nothing, and the same page is requested again after the host is
        // restored.
        assertEquals(10, rv.adapter!!.itemCount)
        list.mSmartRefreshLayout.autoLoadMore()
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 11 })
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val texts = AppRun.visibleTexts(row)
        assertTrue(texts.toString(), texts.containsAll(listOf("萌宠欢乐盒", "新人推荐", "9.9~399元", "¥29")))
        assertTrue(texts.none { it == "必出好物" })
        // The inner list shows the four goods of box 1.
        assertEquals(4, row.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        row.performClick()
        // A box opens its detail page with setMarginTop=1 appended to the URL.
        assertTrue(next(list, WebViewActivity::class.java).intent.getStringExtra("url")!!.endsWith("box/info?id=1&setMarginTop=1"))
        // scrolled through, rows recycled: each box shows its first label, a box without labels none
        for (i in 0 until 11) {
            rv.scrollToPosition(i)
            AppRun.idle()
            val r = rv.findViewHolderForAdapterPosition(i)!!.itemView
            val box = store.boxes.values.first { it.name in AppRun.visibleTexts(r) }
            // The label view is checked only when shown; a hidden label reads as null, which
            // matches firstOrNull on an empty label list.
            assertEquals(box.labels.firstOrNull(), r.findViewById<TextView>(R.id.tv_labels).takeIf { it.isShown }?.text?.toString())
        }
        // A PaySuccess event on the bus closes the box list.
        EventBusUtils.post(PaySuccess())
        assertTrue(AppRun.waitFor { list.isFinishing })
    }

    @Test
    fun boxOrderTakesCouponOnlyWithCashAndPaysFromCoins() {
        val main = AppRun.startLoggedIn()
        val u = user()
        // Counted before the purchase, so the check at 794 sees exactly the two new boxes.
        val boxes = u.items.count { it.tab == 0 && it.box_id == 1 }
        JavaScriptInterfaceImpl(main, null).buyBlindBox("""{"box_id":1,"id":1,"num":2,"name":"萌宠欢乐盒","icon":"img/box1.png",
            "icon_5":"img/box1.png","icon_10":"img/box1.png","price":29}""")
        val o = next(main, OrderConfirmationActivity::class.java)
        assertTrue(AppRun.waitFor { text(o, R.id.tv_tip_content).startsWith("温馨提示") })
        assertTrue(AppRun.visibleTexts(o.window.decorView).containsAll(listOf("萌宠欢乐盒", "2张优惠券可用")))
        // Two boxes at 29 each make ¥58.
        assertEquals("¥58", text(o, R.id.tv_good_price))
        assertEquals("¥58", text(o, R.id.tv_total_price))
        // Blind boxes need no shipping address, so the address area is hidden.
        assertEquals(View.GONE, o.findViewById<View>(R.id.ll_address_contain).visibility)
        assertEquals(listOf("支付宝支付", "彩币支付"), payNames(o))
        val money = pickCoupon(o)
        assertEquals("¥" + getAmountString(58 - money), text(o, R.id.tv_total_price))
        // Choosing coin payment while a coupon is applied shows a toast and drops the coupon, so
        // the total goes back to ¥58.
        tap(row(o.findViewById(R.id.recycler_view_pay), "彩币支付"))
        assertEquals("优惠券仅支持现金支付", ShadowToast.getTextOfLatestToast())
        assertEquals("¥58", text(o, R.id.tv_total_price))
        tap(o.findViewById(R.id.stv_sure))
        assertTrue(AppRun.waitFor { shadowOf(o).peekNextStartedActivity() != null })
        val success = shadowOf(o).nextStartedActivity
        assertEquals(BlindBoxBuySuccessActivity::class.java.name, success.component?.className)
        assertEquals(2, success.getIntExtra("blindBoxNum", 0))
        assertTrue(o.isFinishing)
        // The stub user starts with 100 coins, so 100 − 58 = 42 remain after paying.
        assertEquals(42.0, u.coins, 0.0)
        assertEquals(boxes + 2, u.items.count { it.tab == 0 && it.box_id == 1 })
        assertTrue(AppRun.waitFor { main.supportFragmentManager.fragments.any { it is BoxCabinetFragment && it.isVisible } })
    }

    @Test
    fun goodsOrderTakesChosenAddressPaysCashOnUnpaidPageAndDeletingAddressDisablesPay() {
        val main = AppRun.startLoggedIn()
        val u = user()
        // A second address next to the default one, so choosing it can be seen in the order.
        u.addresses.add(Store.Address().apply {
            id = 9001; member_id = u.uid; user_name = "李四"; mobile = "13900139000"; address = "北京市朝阳区建国路2号"
        })
        JavaScriptInterfaceImpl(main, null).goodsPay("""{"id":4,"num":1,"type":1,"attr_conf":{"color":"白色"}}""")
        val o = next(main, OrderConfirmationActivity::class.java)
        // The default address is filled in once its load finishes.
        assertTrue(AppRun.waitFor { text(o, R.id.tv_user_name) == "张三  13800138000" })
        assertTrue(o.findViewById<View>(R.id.stv_sure).isEnabled)
        assertTrue(AppRun.visibleTexts(o.window.decorView).containsAll(listOf("无线蓝牙耳机", "2张优惠券可用")))
        assertEquals("¥199", text(o, R.id.tv_good_price))
        assertEquals("¥199", text(o, R.id.tv_total_price))
        tap(o.findViewById(R.id.ll_address_contain))
        forResult(o, MyShippingAddressActivity::class.java) { a ->
            row(a.findViewById(R.id.recycler_view), "李四").findViewById<View>(R.id.rl_root_view).performClick()
        }
        assertEquals("李四  13900139000", text(o, R.id.tv_user_name))
        val money = pickCoupon(o)
        assertEquals("¥" + getAmountString(199 - money), text(o, R.id.tv_total_price))
        tap(o.findViewById(R.id.stv_sure))
        assertTrue(AppRun.waitFor { shadowOf(o).peekNextStartedActivity() != null })
        val pay = shadowOf(o).nextStartedActivity
        assertEquals(PayWebViewActivity::class.java.name, pay.component?.className)
        // The payment page URL carries the order number after "order_no=", which is the key of the
        // stub store's orders.
        val order = store.orders[pay.getStringExtra("url")!!.substringAfter("order_no=")]!!
        // Cash payment creates an unpaid order for the amount after the coupon, with the coupon id
        // and pay type 1.
        assertTrue(!order.paid && order.amount == 199.0 - money && order.cm_id != 0 && order.pay_type == 1)
        // Cash goods leave the 500 beans unchanged.
        assertEquals(500.0, u.beans, 0.0)

        tap(o.findViewById(R.id.ll_address_contain))
        forResult(o, MyShippingAddressActivity::class.java) { a ->
            val rv = a.findViewById<RecyclerView>(R.id.recycler_view)
            row(rv, "李四").findViewById<View>(R.id.tv_delete).performClick()
            // One address remains after the chosen one is deleted.
            assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 1 })
            a.onBackPressed()
        }
        // The order screen clears the deleted address, disables pay and shows the address hint.
        assertEquals("", text(o, R.id.tv_user_name))
        assertTrue(!o.findViewById<View>(R.id.stv_sure).isEnabled)
        assertEquals(View.VISIBLE, o.findViewById<View>(R.id.tv_address_tip).visibility)
    }

    @Test
    fun beanGoodsOrderPaysFromBeansAtOnce() {
        val main = AppRun.startLoggedIn()
        val u = user()
        JavaScriptInterfaceImpl(main, null).goodsPay("""{"id":3,"num":1,"type":5,"attr_conf":{}}""")
        val o = next(main, OrderConfirmationActivity::class.java)
        assertTrue(AppRun.waitFor { text(o, R.id.tv_user_name) == "张三  13800138000" })
        assertTrue(AppRun.visibleTexts(o.window.decorView).containsAll(listOf("萌兔钥匙扣", "彩豆：80")))
        // Goods priced in beans list bean payment first.
        assertEquals(listOf("彩豆支付", "支付宝支付"), payNames(o))
        tap(o.findViewById(R.id.stv_sure))
        // Bean payment completes at once: no payment page opens, and the screen closes.
        assertTrue(AppRun.waitFor { o.isFinishing })
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        // 500 beans minus the 80-bean price leaves 420.
        assertEquals(420.0, u.beans, 0.0)
        // The bought goods become the user's first item, in tab 2, shipped to the default address.
        assertTrue(u.items[0].goods_id == 3 && u.items[0].tab == 2 && u.items[0].address_id == u.addresses[0].id)
    }

    @Test
    fun rechargeTierOrTypedAmountGoesToPaymentPage() {
        val main = AppRun.startLoggedIn()
        // Child 3 of the bottom bar is the user's own page, where the recharge entry sits.
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(3).performClick()
        assertTrue(AppRun.waitFor { main.findViewById<View>(R.id.tv_recharge)?.isShown == true })
        main.findViewById<View>(R.id.tv_recharge).performClick()
        val r = next(main, RechargeActivity::class.java)
        val rv = r.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(AppRun.waitFor { rv.childCount == 6 })
        assertEquals("¥100.00", text(r, R.id.tv_user_money))
        assertTrue(AppRun.visibleTexts(rv).containsAll(listOf("6彩币", "¥6", "70彩币", "¥68", "优惠2元")))
        // Idles first, then returns the indices of rows whose selection background is visible.
        fun checked() = AppRun.idle().let { (0 until rv.childCount) }.filter { rv.getChildAt(it).findViewById<View>(R.id.view_bg2).visibility == View.VISIBLE }
        // The first tier is selected when the screen opens.
        assertEquals(listOf(0), checked())
        row(rv, "70彩币").performClick()
        assertEquals(listOf(2), checked())
        val et = r.findViewById<EditText>(R.id.et_recharge_value)
        et.setText("15")
        // Typing an amount clears the tier selection.
        assertEquals(emptyList<Int>(), checked())
        // Picking the other cash method makes the order's pay_type 2.
        tap(row(r.findViewById(R.id.recycler_view_pay), "微信支付"))
        tap(r.findViewById(R.id.stv_sure))
        fun order(): Store.Order {
            val pay = next(r, PayWebViewActivity::class.java)
            return store.orders[pay.intent.getStringExtra("url")!!.substringAfter("order_no=")]!!
        }
        // A typed amount creates an unpaid recharge order (type 3) for that amount.
        order().let { assertTrue(it.type == 3 && it.pay_type == 2 && it.amount == 15.0 && !it.paid) }
        et.setText("")
        // Clearing the field brings back the tier chosen before, index 2.
        assertEquals(listOf(2), checked())
        tap(r.findViewById(R.id.stv_sure))
        // Tier index 2 sells 70 coins for 68.
        order().let { assertTrue(it.amount == 68.0 && it.nums == 70 && !it.paid) }
        // The coins stay at 100 because the orders are created but not paid.
        assertEquals(100.0, user().coins, 0.0)
        // the amount is whole coins: the keyboard offers no decimal point
        et.requestFocus()
        for (c in "12.5") {
            // Digits map to their key codes by offset from KEYCODE_0, for example '5' to
            // KEYCODE_5, and '.' to KEYCODE_PERIOD.
            val code = if (c == '.') KeyEvent.KEYCODE_PERIOD else KeyEvent.KEYCODE_0 + (c - '0')
            et.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
            et.onKeyUp(code, KeyEvent(KeyEvent.ACTION_UP, code))
        }
        tap(r.findViewById(R.id.stv_sure))
        // The period is not accepted, so the typed "12.5" becomes 125.
        assertEquals(125.0, order().amount, 0.0)
        // an amount longer than an Int is cut at the field's length, so pay does not crash
        et.setText("98765432101")
        tap(r.findViewById(R.id.stv_sure))
        // "98765432101" has 11 digits and the field keeps the first 9, giving 987654321.
        assertEquals(987654321.0, order().amount, 0.0)
    }

    @Test
    fun orderWithoutAddressOrEnoughCoinsStaysOpen() {
        val main = AppRun.startLoggedIn()
        val u = user()
        u.addresses.clear()
        // Ten coins are below the 29 the blind box costs further down.
        u.coins = 10.0
        JavaScriptInterfaceImpl(main, null).goodsPay("""{"id":5,"num":1,"type":1,"attr_conf":{}}""")
        val o = next(main, OrderConfirmationActivity::class.java)
        // A fixed idle, because the address is expected to stay empty rather than change.
        AppRun.idle(1000)
        assertEquals("", text(o, R.id.tv_user_name))
        assertTrue(!o.findViewById<View>(R.id.stv_sure).isEnabled)
        assertEquals(View.VISIBLE, o.findViewById<View>(R.id.tv_address_tip).visibility)
        tap(row(o.findViewById(R.id.recycler_view_pay), "彩币支付"))
        tap(o.findViewById(R.id.ll_coupon_contain))
        // With coin payment chosen, tapping the coupon area only shows a toast and opens no coupon
        // list.
        assertEquals("仅现金支付可使用优惠券", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(o).peekNextStartedActivity())

        JavaScriptInterfaceImpl(main, null).buyBlindBox("""{"box_id":1,"id":1,"num":1,"name":"萌宠欢乐盒","icon":"img/box1.png","price":29}""")
        val b = next(main, OrderConfirmationActivity::class.java)
        // Counted before paying, so the check at 925 shows no box was added.
        val boxes = u.items.size
        tap(row(b.findViewById(R.id.recycler_view_pay), "彩币支付"))
        tap(b.findViewById(R.id.stv_sure))
        // With too few coins the app shows a toast; the screen stays open, no dialog shows and
        // nothing else starts.
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == "彩币不足" })
        assertTrue(!b.isFinishing && !ShadowDialog.getLatestDialog().isShowing)
        assertEquals(null, shadowOf(b).peekNextStartedActivity())
        assertTrue(u.coins == 10.0 && u.items.size == boxes)
    }
}
