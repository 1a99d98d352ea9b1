/*
 * Reuses the coupon layout to show coupons that are no longer usable, in two tabs for expired and
 * used coupons. Each tab is a CouponTabFragment filtered by a CouponTabAdapter status. initView
 * follows the same order as the current-coupon screen: build the fragment list, set the adapter on
 * the ViewPager, then bind the SlidingTabLayout to the pager.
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
 * 我的失效优惠券
 */
class MyInvalidCouponActivity : BaseCompatActivity() {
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
        // Index 0 is the expired tab and index 1 the used tab, in the order they were added.
        list.add(CouponTabFragment.newInstance("已过期", CouponTabAdapter.STATUS_EXPIRE))
        list.add(CouponTabFragment.newInstance("已使用", CouponTabAdapter.STATUS_USED))
        val adapter = CurrencyFragmentAdapter(supportFragmentManager,list)
        mViewPager.adapter = adapter
        // Called after the adapter is set, because the tab strip reads its pages from the pager.
        mTabLayout.setViewPager(mViewPager)
    }

    override fun initListener() {
        findViewById<View>(R.id.show_lose_efficacy_coupon).setOnClickListener {
            launcherActivity(activity, MyInvalidCouponActivity::class.java)
        }
    }
}
