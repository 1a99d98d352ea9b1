/*
 * Drives the Mine tab of MainActivity under Robolectric, tapping views as a user would and
 * checking both the screens and the records in AppRun.server's store. Every test begins with
 * openMine, which logs in and waits until the tab has loaded. The helpers then find list rows by
 * their exact text, follow each started activity with next and reach view-pager pages with tab.
 * Robolectric does not launch started activities by itself, so next builds each one from its
 * recorded intent, and results of activities started for a result are handed back with
 * receiveResult. Checks that depend on asynchronous loads go through waitFor.
 */
package com.lanvilin.melvilia

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lanvilin.melvilia.AppRun.visibleTexts
import com.lanvilin.melvilia.AppRun.waitFor
import com.lanvilin.melvilia.config.MainActivity
import com.lanvilin.melvilia.entity.AddressEntity
import com.lanvilin.melvilia.entity.user.UserInfo
import com.lanvilin.melvilia.ui.common.OnlineServiceActivity
import com.lanvilin.melvilia.ui.main.BoxCabinetFragment
import com.lanvilin.melvilia.ui.main.MineFragment
import com.lanvilin.melvilia.ui.main.StoreFragment
import com.lanvilin.melvilia.ui.mine.AboutMeActivity
import com.lanvilin.melvilia.ui.mine.AddAndEditAddressActivity
import com.lanvilin.melvilia.ui.mine.MyBillActivity
import com.lanvilin.melvilia.ui.mine.MyCouponActivity
import com.lanvilin.melvilia.ui.mine.MyInvalidCouponActivity
import com.lanvilin.melvilia.ui.mine.MyShippingAddressActivity
import com.lanvilin.melvilia.ui.store.BlindBoxsActivity
import com.lanvilin.melvilia.ui.store.MyFavoriteActivity
import com.melvilia.develop.ui.WebViewActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stub.server.Store

/**
 * The Mine tab and the pages it opens (jobs J22-J32), run as a user runs them against the backend replacement.
 * A tall screen, so that every row of the lists is laid out.
 */
@Config(qualifiers = "w360dp-h1600dp")
class MineJobsTest : AppTest() {
    /**
     * Set only by openMine, so every test must call openMine before touching it or the lateinit
     * access throws.
     */
    private lateinit var main: MainActivity
    /**
     * The Mine fragment that openMine found after its balances and options were bound.
     */
    private lateinit var mine: MineFragment

    /**
     * Looks up the store's user by the token UserInfo holds now, so after the token changes (j31)
     * it returns the new user; the !! fails the test if the store does not know the token.
     */
    private fun user(): Store.User = AppRun.server.store.byToken[UserInfo.getInstance().accessToken]!!
    private fun texts(v: View) = visibleTexts(v)
    /**
     * Reads the whole activity window, not just one list, so texts outside RecyclerViews count
     * too.
     */
    private fun texts(a: Activity) = visibleTexts(a.window.decorView)
    /**
     * Text of the most recent toast, or null when none has been shown; j32 relies on the null.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Reads a TextView of the Mine fragment by id; requireView throws if the fragment has no view.
     */
    private fun mineText(id: Int) = mine.requireView().findViewById<TextView>(id).text.toString()

    /** Logs in from the launcher and taps the fourth bottom tab; waits for the balances and the option grid. */
    private fun openMine() {
        main = AppRun.startLoggedIn()
        // Child 3 of the bottom tab layout is the fourth tab; the test assumes the children are
        // the tabs in order.
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(3).performClick()
        // Waits for two separate signs of loading: a non-empty bean balance and the option grid's
        // last row.
        assertTrue(waitFor {
            main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().firstOrNull()?.view?.let {
                it.findViewById<TextView>(R.id.tv_mine_caidou).text.isNotEmpty() && texts(it).contains("关于我们")
            } == true
        })
        // The wait above has proven the fragment exists, so first() cannot fail here.
        mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().first()
    }

    /** Taps the row of [root]'s list whose texts hold [text] (the row view itself, or its child [id]). */
    private fun tapRow(root: View, text: String, id: Int = 0) {
        // Depth-first search that returns the first TextView whose whole text equals [text]; a
        // partial match is not enough.
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // On no match, the error lists the visible texts so a renamed label is easy to spot.
        var v: View = find(root) ?: throw AssertionError("no row $text in ${texts(root)}")
        // Climbs parents until reaching the RecyclerView's direct child, the row's item view; the
        // text must lie inside a RecyclerView row or the climb runs past the top and the cast
        // fails. With id 0 that row is clicked, otherwise its child view [id].
        while (v.parent !is RecyclerView) v = v.parent as View
        (if (id == 0) v else v.findViewById(id)).performClick()
    }

    /**
     * True once some fragment of [cls] is attached and not hidden, which is how a switch of main
     * tab shows; callers assert the returned Boolean.
     */
    private fun shown(cls: Class<*>) = waitFor { main.supportFragmentManager.fragments.any { cls.isInstance(it) && !it.isHidden } }

    /**
     * Taps an entry of the Mine option grid by its label.
     */
    private fun option(name: String) = tapRow(mine.requireView().findViewById(R.id.recycler_view), name)

    /** The activity [from] started, checked to be [cls] and brought up. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // The start is not always recorded within the click itself, so this waits until one is
        // queued.
        assertTrue(waitFor { shadowOf(from).peekNextStartedActivity() != null })
        // nextStartedActivity removes the intent from the queue, so each started activity is
        // checked once and the following call sees the next one.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // Builds the activity from the same intent so its extras arrive, runs it up to resumed
        // with setup, then idles so its first requests go out.
        return Robolectric.buildActivity(cls, intent).setup().get().also { AppRun.idle() }
    }

    /** The view of tab [i] of [a]'s view pager. */
    private fun tab(a: Activity, i: Int): View {
        // Asks the pager's adapter for the fragment at [i]. The wait below needs that same
        // instance to gain a view, so the adapter must return the fragment it attached, not a new
        // one.
        val f = (a.findViewById<ViewPager>(R.id.view_pager).adapter as FragmentPagerAdapter).getItem(i)
        assertTrue(waitFor { f.view != null })
        return f.requireView()
    }

    /**
     * Fails with the current texts as its message; waitFor re-reads the texts on each try.
     */
    private fun shows(v: View, vararg s: String) = assertTrue("${texts(v)}", waitFor { texts(v).containsAll(s.toList()) })

    /**
     * Counts the adapter's items, whether or not every row is laid out.
     */
    private fun itemCount(v: View) = v.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount

    @Test
    fun j22MinePageShowsUserBalancesAndOptions() {
        openMine()
        val u = user()
        val page = texts(mine.requireView())
        // 500 and 100 are the two balances checked by id below; "未绑定手机号" appears while the user
        // has no mobile.
        assertTrue(page.containsAll(listOf(u.nickname, "ID:${u.uid}", "未绑定手机号", "500", "100", "0")))
        assertEquals("500", mineText(R.id.tv_mine_caidou))
        assertEquals("100", mineText(R.id.tv_mine_bi))
        // The phone edit icon shows only while no mobile is bound; j28 checks it turns GONE after
        // binding.
        assertEquals(View.VISIBLE, mine.requireView().findViewById<View>(R.id.iv_edit_phone_num).visibility)
        assertEquals(View.VISIBLE, mine.requireView().findViewById<View>(R.id.rl_order_contain).visibility)
        // Order count 3 comes from the store's orders for this user.
        assertEquals("3", mineText(R.id.tv_current_order_num))
        val names = listOf("每日签到", "优惠券", "我的收藏", "收货地址", "在线客服", "官方Q群", "商务合作", "兑换好礼", "邀请好友", "关于我们")
        // Filtering the page to the option names plus "会员中心" and comparing with names checks both
        // the order of the options and that "会员中心" is absent.
        assertEquals(names, page.filter { it in names + "会员中心" })
        // UserInfo keeps a longer value that ends with the store's picture path.
        assertTrue(UserInfo.getInstance().headerpic.endsWith(u.headerpic))
        // selected again: reloads the balances
        u.beans = 777.0
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(2).performClick()
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(3).performClick()
        assertTrue(waitFor { mineText(R.id.tv_mine_caidou) == "777" })
        // the waiting-to-ship row opens the cabinet tab
        mine.requireView().findViewById<View>(R.id.rl_order_contain).performClick()
        // Tapping the order row switches MainActivity to the cabinet tab rather than starting an
        // activity.
        assertTrue(shown(BoxCabinetFragment::class.java))
    }

    @Test
    fun j23BillsOpenTheTabOfTheBalanceAndPage() {
        openMine()
        // The coin balance opens the bill page on pager item 1.
        mine.requireView().findViewById<View>(R.id.view_holder_caibi).performClick()
        val coins = next(main, MyBillActivity::class.java)
        assertEquals(1, coins.findViewById<ViewPager>(R.id.view_pager).currentItem)
        shows(tab(coins, 1), "+100")
        // +100 belongs to the coin ledger; +500 is a bean entry and must not appear here.
        assertFalse(texts(tab(coins, 1)).contains("+500"))
        coins.finish()
        // Adds 15 bean entries of type 3, +1 to +15, directly to the store.
        for (i in 1..15) AppRun.server.store.ledger(user(), 3, "每日签到", "+$i")
        mine.requireView().findViewById<View>(R.id.view_holder_caidou).performClick()
        val beans = next(main, MyBillActivity::class.java)
        assertEquals(0, beans.findViewById<ViewPager>(R.id.view_pager).currentItem)
        val list = tab(beans, 0)
        // The first page holds 10 rows even though more entries exist, so the page size is 10.
        assertTrue(waitFor { itemCount(list) == 10 })
        shows(list, "+15")
        list.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoLoadMore()
        // Loading more brings the count to 16: the 6 remaining rows plus the first 10, so the
        // store held one bean entry before the 15 added.
        assertTrue(waitFor { itemCount(list) == 16 })
        // The third balance area opens the same activity on pager item 2.
        mine.requireView().findViewById<View>(R.id.view_holder_bill).performClick()
        val boxes = next(main, MyBillActivity::class.java)
        assertEquals(2, boxes.findViewById<ViewPager>(R.id.view_pager).currentItem)
        shows(tab(boxes, 2), "新人礼包盲盒")
    }

    @Test
    fun j24CouponsValidAndInvalidTabsRuleTextAndUse() {
        openMine()
        option("优惠券")
        val coupons = next(main, MyCouponActivity::class.java)
        val list = tab(coupons, 0)
        val expiring = tab(coupons, 1)
        // The first tab lists 3 coupons and the second tab only the 1 that qualifies there.
        assertTrue(waitFor { itemCount(list) == 3 && itemCount(expiring) == 1 })
        shows(list, "商城优惠券", "盲盒专享券", "通用满减券", "商城券", "满40元可用")
        shows(expiring, "盲盒专享券")
        assertFalse(texts(expiring).contains("通用满减券"))
        // findViewById returns the first match, so these two checks cover the first row only.
        assertEquals(View.GONE, list.findViewById<View>(R.id.iv_invalid_type).visibility)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tv_sure).visibility)
        // the rule text expands and folds
        tapRow(list, "商城优惠券", R.id.tv_user_rule)
        assertTrue(texts(list).contains("商城商品满40元可用，仅限现金支付"))
        tapRow(list, "商城优惠券", R.id.tv_user_rule)
        assertFalse(texts(list).contains("商城商品满40元可用，仅限现金支付"))
        // use: a box coupon opens the box list, a store coupon the store tab
        tapRow(list, "盲盒专享券", R.id.tv_sure)
        next(coupons, BlindBoxsActivity::class.java)
        tapRow(list, "商城优惠券", R.id.tv_sure)
        // isFinishing is checked at once, so the coupon page finishes within the click; shown then
        // waits for the store tab.
        assertTrue(coupons.isFinishing && shown(StoreFragment::class.java))
        // the link to the expired and used ones
        coupons.findViewById<View>(R.id.show_lose_efficacy_coupon).performClick()
        val invalid = next(coupons, MyInvalidCouponActivity::class.java)
        val expired = tab(invalid, 0)
        val used = tab(invalid, 1)
        assertTrue(waitFor { itemCount(expired) == 1 && itemCount(used) == 1 })
        for (t in listOf(expired, used)) {
            // In both invalid lists the status mark shows and the use button is gone.
            assertEquals(View.VISIBLE, t.findViewById<View>(R.id.iv_invalid_type).visibility)
            assertEquals(View.GONE, t.findViewById<View>(R.id.tv_sure).visibility)
        }
        shows(expired, "通用满减券")
        shows(used, "盲盒专享券")
    }

    @Test
    fun j25FavouritesRemoveAfterTheBackendAgreesAndOpenDetail() {
        openMine()
        option("我的收藏")
        val favs = next(main, MyFavoriteActivity::class.java)
        assertTrue(waitFor { texts(favs).containsAll(listOf("星空猫咪手办", "无线蓝牙耳机", "香薰加湿器")) })
        // The badge asks the server to remove the favourite, and the row leaves only after that
        // answer.
        tapRow(favs.window.decorView, "无线蓝牙耳机", R.id.iv_goods_badge)
        assertTrue(waitFor { !texts(favs).contains("无线蓝牙耳机") })
        // The store keeps goods 1 and 9, in that order.
        assertEquals(listOf(1, 9), user().favs.map { it.goods_id })
        // the backend refuses: the row stays, the answer is shown
        user().favs.removeIf { it.goods_id == 9 }
        tapRow(favs.window.decorView, "香薰加湿器", R.id.iv_goods_badge)
        assertTrue(waitFor { toast() == "未收藏该商品" })
        // Checked right after the toast: a refused removal keeps the row.
        assertTrue(texts(favs).contains("香薰加湿器"))
        tapRow(favs.window.decorView, "星空猫咪手办")
        // Read without waiting, so tapping a row starts the web page within the click; the url
        // carries the goods id.
        val web = shadowOf(favs).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.contains("shop/info?id=1"))
    }

    @Test
    fun twoFavouritesRemovedBeforeTheBackendAnswersLeaveTheThird() {
        openMine()
        option("我的收藏")
        val favs = next(main, MyFavoriteActivity::class.java)
        shows(favs.window.decorView, "星空猫咪手办", "无线蓝牙耳机", "香薰加湿器")
        // Both badges are tapped before any answer arrives; both rows must still go and the third
        // must stay.
        tapRow(favs.window.decorView, "星空猫咪手办", R.id.iv_goods_badge)
        tapRow(favs.window.decorView, "无线蓝牙耳机", R.id.iv_goods_badge)
        assertTrue(waitFor { texts(favs).none { it == "星空猫咪手办" || it == "无线蓝牙耳机" } })
        assertTrue(texts(favs).contains("香薰加湿器"))
        assertEquals(listOf(9), user().favs.map { it.goods_id })
    }

    @Test
    fun removingTheLastFavouriteOrAddressShowsTheEmptyHint() {
        openMine()
        // Leaves one favourite so that a single removal empties the list.
        user().favs.removeIf { it.goods_id != 1 }
        option("我的收藏")
        val favs = next(main, MyFavoriteActivity::class.java)
        shows(favs.window.decorView, "星空猫咪手办")
        tapRow(favs.window.decorView, "星空猫咪手办", R.id.iv_goods_badge)
        shows(favs.window.decorView, "暂未收藏商品")
        // The Mine fragment is still reachable while the favourites page is open, since each
        // activity here is built on its own.
        option("收货地址")
        val list = next(main, MyShippingAddressActivity::class.java)
        shows(list.window.decorView, "张三")
        tapRow(list.window.decorView, "张三", R.id.tv_delete)
        shows(list.window.decorView, "暂无收货地址\n可以点击底部按钮添加")
        // Both removals reached the store, not just the screens.
        assertTrue(user().favs.isEmpty() && user().addresses.isEmpty())
    }

    @Test
    fun chooseModeReturnsTheEditedAddressOrTheDeletedIds() {
        openMine()
        // A second address, id 999, so that choose mode has a row to delete or edit.
        val other = Store.Address().apply { id = 999; user_name = "王五"; mobile = "13700000000"; address = "浙江省 杭州市 西湖区 文三路2号" }
        user().addresses.add(other)
        // Choose mode is addressOperateType 2; the helper returns once the 999 row has loaded.
        fun choose() = Robolectric.buildActivity(MyShippingAddressActivity::class.java,
            Intent(main, MyShippingAddressActivity::class.java).putExtra("addressOperateType", 2)).setup().get()
            .also { a -> shows(a.window.decorView, "王五") }
        var list = choose()
        tapRow(list.window.decorView, "王五", R.id.tv_delete)
        assertTrue(waitFor { !texts(list).contains("王五") })
        list.onBackPressed()
        // After a deletion in choose mode, going back sets result code 3 and lists the deleted ids
        // with a trailing comma.
        assertEquals(3, shadowOf(list).resultCode)
        assertEquals("999,", shadowOf(list).resultIntent.getStringExtra("deleteAddressId"))
        // The deletion removed it from the store, so it is added again.
        user().addresses.add(other)
        list = choose()
        tapRow(list.window.decorView, "王五", R.id.iv_edit_address)
        val edit = next(list, AddAndEditAddressActivity::class.java)
        type(edit, R.id.et_address_user_name, "王六")
        edit.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(waitFor { edit.isFinishing })
        // Delivers the edit page's result intent with result code 4 to the list, standing in for
        // the return the platform would deliver.
        shadowOf(list).receiveResult(shadowOf(list).nextStartedActivityForResult.intent, 4, shadowOf(edit).resultIntent)
        // The list then answers its own caller with code 2 and the edited address.
        assertEquals(2, shadowOf(list).resultCode)
        val back = shadowOf(list).resultIntent.getSerializableExtra("addressBean") as AddressEntity
        assertEquals("王六" to "浙江省 杭州市 西湖区 文三路2号", back.user_name to back.address)
        assertEquals("王六", user().addresses.single { it.id == 999 }.user_name)
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    @Test
    fun j26AddressesAddEditDeleteDefaultAndChoose() {
        openMine()
        option("收货地址")
        val list = next(main, MyShippingAddressActivity::class.java)
        assertTrue(waitFor { texts(list).contains("广东省 深圳市 南山区 科技园1号") })
        list.findViewById<View>(R.id.tv_add_address).performClick()
        val form = next(list, AddAndEditAddressActivity::class.java)
        val sure = form.findViewById<View>(R.id.tv_sure)
        // Taps save and expects the toast at once, so field checks run before any request.
        fun refused(msg: String) { sure.performClick(); assertEquals(msg, toast()) }
        refused("收货人不能为空")
        type(form, R.id.et_address_user_name, "李四")
        refused("手机号不能为空")
        // A 10-digit number starting with 2 is refused as badly formatted.
        type(form, R.id.et_address_user_phone, "2391234567")
        refused("手机号格式不正确")
        type(form, R.id.et_address_user_phone, "13912345678")
        refused("所在地区不能为空")
        form.findViewById<View>(R.id.tv_address_city).performClick()
        // The region picker is an AlertDialog; its positive button accepts the default region
        // shown below.
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertEquals("广东省 广州市 天河区", form.findViewById<TextView>(R.id.tv_address_city).text.toString().trim())
        refused("详细地址不能为空")
        type(form, R.id.et_address_detail, "体育西路 8号")
        sure.performClick()
        assertTrue(waitFor { form.isFinishing })
        // The space typed in "体育西路 8号" is dropped, the detail joins the region with one space, and
        // the new address comes first in the store.
        assertEquals("广东省 广州市 天河区 体育西路8号", user().addresses[0].address)
        shadowOf(list).receiveResult(shadowOf(list).nextStartedActivityForResult.intent, 4, shadowOf(form).resultIntent)
        assertTrue(waitFor { texts(list).contains("李四") })
        // edit the new one: region and detail come back apart
        tapRow(list.window.decorView, "李四", R.id.iv_edit_address)
        val edit = next(list, AddAndEditAddressActivity::class.java)
        // Editing splits the stored text back into region and detail.
        assertEquals("广东省 广州市 天河区", edit.findViewById<TextView>(R.id.tv_address_city).text.toString().trim())
        assertEquals("体育西路8号", edit.findViewById<TextView>(R.id.et_address_detail).text.toString())
        type(edit, R.id.et_address_detail, "体育东路1号")
        edit.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(waitFor { edit.isFinishing })
        // Saving an edit keeps 2 addresses and adds none.
        assertEquals(2, user().addresses.size)
        assertEquals("广东省 广州市 天河区 体育东路1号", user().addresses[0].address)
        // set default: only one
        tapRow(list.window.decorView, "李四", R.id.tv_set_default)
        // single() fails unless exactly one address is the default.
        assertTrue(waitFor { user().addresses.single { it.is_default == 1 }.user_name == "李四" })
        // delete
        tapRow(list.window.decorView, "张三", R.id.tv_delete)
        assertTrue(waitFor { !texts(list).contains("张三") })
        assertEquals(listOf("李四"), user().addresses.map { it.user_name })
        // choose mode: a row returns to the order
        val choose = Robolectric.buildActivity(MyShippingAddressActivity::class.java,
            Intent(main, MyShippingAddressActivity::class.java).putExtra("addressOperateType", 2)).setup().get()
        assertTrue(waitFor { texts(choose).contains("李四") })
        // In choose mode a row tap returns code 2 with the chosen AddressEntity.
        tapRow(choose.window.decorView, "李四")
        assertEquals(2, shadowOf(choose).resultCode)
        assertEquals("李四", (shadowOf(choose).resultIntent.getSerializableExtra("addressBean") as AddressEntity).user_name)
    }

    @Test
    fun j27DailySignInAwardsOncePerDay() {
        openMine()
        option("每日签到")
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        // The award is 10 beans, so the balance goes from 500 to 510.
        assertEquals("彩豆10个", dialog.findViewById<TextView>(R.id.tv_award).text.toString())
        assertTrue(waitFor { mineText(R.id.tv_mine_caidou) == "510" })
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        option("每日签到")
        // A second sign-in the same day gives only a toast.
        assertTrue(waitFor { toast() == "今日已签到，明天再来吧" })
        // The latest dialog is still the one closed above, so no new award dialog opened and the
        // balance stays 510.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(510.0, user().beans, 0.0)
    }

    @Test
    fun j28BindMobileWithTheSentCode() {
        openMine()
        mine.requireView().findViewById<View>(R.id.iv_edit_phone_num).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val send = dialog.findViewById<View>(R.id.tv_send_code)
        val bind = dialog.findViewById<View>(R.id.tv_bind)
        // A 10-digit number is refused before sending, and the send button stays enabled.
        dialog.findViewById<EditText>(R.id.et_mobile).setText("1391234567")
        send.performClick()
        assertEquals("请输入正确的手机号", toast())
        assertTrue(send.isEnabled)
        dialog.findViewById<EditText>(R.id.et_mobile).setText("13912345678")
        bind.performClick()
        assertEquals("请输入验证码", toast())
        send.performClick()
        assertTrue(waitFor { toast() == "验证码已发送" })
        val code = AppRun.server.store.codes["13912345678"]!!
        // Picks a six-digit code sure to differ from the one the store sent.
        dialog.findViewById<EditText>(R.id.et_code).setText(if (code == "000000") "111111" else "000000")
        bind.performClick()
        assertTrue(waitFor { toast() == "验证码错误" })
        // A wrong code keeps the dialog open for another try.
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_code).setText(code)
        bind.performClick()
        assertTrue(waitFor { !dialog.isShowing })
        assertEquals("绑定成功", toast())
        assertEquals("13912345678", user().mobile)
        assertTrue(waitFor { mineText(R.id.tv_mine_user_phone) == "13912345678" })
        // With a mobile bound, the edit icon is gone.
        assertEquals(View.GONE, mine.requireView().findViewById<View>(R.id.iv_edit_phone_num).visibility)
    }

    @Test
    fun j29CooperationCopiesAndExchangeCodeIsChecked() {
        openMine()
        option("商务合作")
        var dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("联系我们", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        // The confirm button copies the contact text to the clipboard, checked below.
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("复制成功", toast())
        val clip = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("biz@partner.example", clip.primaryClip!!.getItemAt(0).text.toString())
        option("兑换好礼")
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("请输入兑换码", toast())
        // An empty code is refused and the dialog stays.
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_content).setText("ABC123")
        val cm = shadowOf(main.getSystemService(ConnectivityManager::class.java))
        // With no active network the app reports a network error before any request.
        cm.setActiveNetworkInfo(null)
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("网络异常", toast())
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("兑换码不正确", toast())
        // Once the network is back the server refuses the code, and this time the dialog closes.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun j30OnlineServiceAccordionAndQQ() {
        openMine()
        option("在线客服")
        val page = next(main, OnlineServiceActivity::class.java)
        shows(page.window.decorView, "盲盒相关", "发货与物流", "账户与支付", "多久可以发货？")
        val a1 = "盲盒商品开出后不支持退换，可在盒柜中回收为彩豆。"
        val a2 = "每个盲盒的商品按档位概率随机产生。"
        assertFalse(texts(page).contains(a1))
        // Tapping a question opens its answer.
        tapRow(page.window.decorView, "盲盒开出的商品可以退换吗？", R.id.ll_qa_contain)
        AppRun.idle()
        assertTrue(texts(page).contains(a1))
        // Opening another question closes the first, so at most one answer shows.
        tapRow(page.window.decorView, "开盒结果是随机的吗？", R.id.ll_qa_contain)
        AppRun.idle()
        assertTrue(texts(page).contains(a2))
        assertFalse(texts(page).contains(a1))
        tapRow(page.window.decorView, "开盒结果是随机的吗？", R.id.ll_qa_contain)
        AppRun.idle()
        assertFalse(texts(page).contains(a2))
        // a category folds
        tapRow(page.window.decorView, "盲盒相关", R.id.ll_classify_contain)
        AppRun.idle()
        assertFalse(texts(page).contains("开盒结果是随机的吗？"))
        // Makes Robolectric throw for intents no installed activity can handle, so the app's
        // fallback toast appears.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        page.findViewById<View>(R.id.rl_online_service).performClick()
        assertEquals("未安装手Q或安装的版本不支持", toast())
    }

    @Test
    fun j31AboutProtocolsUpdateAndHiddenServerSwitch() {
        openMine()
        option("关于我们")
        val about = next(main, AboutMeActivity::class.java)
        // The server switch row is hidden at first.
        assertEquals(listOf("用户协议", "隐私政策", "付费协议", "加入QQ群", "检查更新"),
            texts(about).filter { it in listOf("用户协议", "隐私政策", "付费协议", "加入QQ群", "检查更新", "切换服务器") })
        val list = about.findViewById<View>(R.id.recycler_view)
        // Each agreement row opens the web page at the server's base url plus "h5/#/" and its
        // path.
        for ((row, path) in listOf("用户协议" to "protocol/user_agreement", "隐私政策" to "protocol/policy", "付费协议" to "protocol/pay_agreement")) {
            tapRow(list, row)
            val web = shadowOf(about).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, web.component!!.className)
            assertEquals(AppRun.server.baseUrl() + "h5/#/" + path, web.getStringExtra("url"))
        }
        // Only checked not to throw, before unhandled intents start failing.
        tapRow(list, "检查更新")
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        tapRow(list, "加入QQ群")
        assertEquals("未安装手Q或安装的版本不支持", toast())
        val logo = about.findViewById<View>(R.id.iv_app_logo)
        // Nine taps on the logo do not reveal the switch; the tenth shows a toast and the row.
        repeat(9) { logo.performClick() }
        assertFalse(texts(about).contains("切换服务器"))
        logo.performClick()
        assertTrue(toast()!!.startsWith("channel="))
        AppRun.idle()
        // Token and user count are recorded to prove that switching logs in as a new user.
        val old = UserInfo.getInstance().accessToken
        val users = AppRun.server.store.users.size
        tapRow(list, "切换服务器")
        // Switching finishes the page at once, then logs in again with a new token.
        assertTrue(about.isFinishing)
        assertTrue(waitFor { UserInfo.getInstance().isLogin() && UserInfo.getInstance().accessToken != old })
        // The new login created exactly one user in the store.
        assertEquals(users + 1, AppRun.server.store.users.size)
        assertTrue(waitFor { mineText(R.id.tv_mine_user_id) == "ID:${user().uid}" && mineText(R.id.tv_user_nickname) == user().nickname })
        // The app's host now points at the test server.
        assertEquals(AppRun.server.baseUrl(), com.lanvilin.melvilia.api.HttpHost.HOST)
    }

    @Test
    fun j32InviteOpensTheSharePage() {
        openMine()
        option("邀请好友")
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // Invite opens the share page directly and shows no toast.
        assertEquals(AppRun.server.baseUrl() + "h5/#/share?setMarginTop=1", web.getStringExtra("url"))
        assertNull(toast())
    }
}
