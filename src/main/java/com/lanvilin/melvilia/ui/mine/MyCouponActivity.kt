/*
 * Shows the user's current coupons as two swipeable tabs, one for newly received and one for
 * soon-expiring coupons, each a CouponTabFragment filtered by a CouponTabAdapter status. initView
 * builds the fragment list, hands it to a CurrencyFragmentAdapter on the ViewPager, then binds the
 * SlidingTabLayout to that pager. initListener wires the link that opens MyInvalidCouponActivity.
 */
package com.lanvilin.melvilia.ui.mine

import android.view.View
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.ui.mine.adapter.CouponTabAdapter
import com.melvilia.develop.adapter.CurrencyFragmentAdapter
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.base.BaseFragment
import com.flyco.tablayout.SlidingTabLayout
import androidx.viewpager.widget.ViewPager

/**
 * 我的优惠券
 */
class MyCouponActivity : BaseCompatActivity() {
    /**
     * Lazy lookups resolve on first access, so they must not be read before the layout from
     * getLayoutId has been set.
     */
    private val mTabLayout: SlidingTabLayout by lazy { findViewById(R.id.tab_layout) }
    private val mViewPager: ViewPager by lazy { findViewById(R.id.view_pager) }
    override fun getLayoutId(): Int {
        return R.layout.activity_my_coupon
    }

    override fun title(): String {
        return "优惠券"
    }

    override fun initView() {
        val list = ArrayList<BaseFragment>()
        // List order is tab order: index 0 is the newly received tab, index 1 the expiring tab.
        list.add(CouponTabFragment.newInstance("最新领取", CouponTabAdapter.STATUS_NEW))
        list.add(CouponTabFragment.newInstance("即将到期", CouponTabAdapter.STATUS_DEADLINE))
        val adapter = CurrencyFragmentAdapter(supportFragmentManager,list)
        mViewPager.adapter = adapter
        // Bound only after the pager has its adapter, so the tab strip can build one tab per page.
        mTabLayout.setViewPager(mViewPager)
        // The layout is shared with MyInvalidCouponActivity, and only this screen makes the
        // invalid-coupon entry group visible.
        findViewById<View>(R.id.group_invalid).visibility = View.VISIBLE
    }

    override fun initListener() {
        findViewById<View>(R.id.show_lose_efficacy_coupon).setOnClickListener {
            launcherActivity(activity, MyInvalidCouponActivity::class.java)
        }
    }
}
