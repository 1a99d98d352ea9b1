/*
 * Hosts three BillTabFragment pages in a ViewPager linked to a SlidingTabLayout, with one page per
 * bill type. The tab shown first comes from the selectorType intent extra, which defaults to the
 * first tab.
 */
package com.lanvilin.melvilia.ui.mine

import androidx.viewpager.widget.ViewPager
import com.lanvilin.melvilia.R
import com.melvilia.develop.adapter.CurrencyFragmentAdapter
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.base.BaseFragment
import com.flyco.tablayout.SlidingTabLayout

class MyBillActivity : BaseCompatActivity() {
    private val mTabLayout: SlidingTabLayout by lazy { findViewById(R.id.tab_layout) }
    private val mViewPager: ViewPager by lazy { findViewById(R.id.view_pager) }
    /**
     * This is a page index, not a bill type. It is read lazily, so the intent is only read when
     * initView first uses it.
     */
    private val mSelectedType: Int by lazy { intent.getIntExtra("selectorType", 0) }

    override fun title(): String {
        return "账单"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_bill
    }

    override fun initView() {
        val fragmentList = ArrayList<BaseFragment>()
        // The types run 3, 2, 1 in tab order, so selectorType 0 opens type 3 and selectorType 2
        // opens type 1.
        fragmentList.add(BillTabFragment.newInstance("彩豆", 3))
        fragmentList.add(BillTabFragment.newInstance("彩币", 2))
        fragmentList.add(BillTabFragment.newInstance("盲盒记录", 1))
        val mAdapter = CurrencyFragmentAdapter(supportFragmentManager, fragmentList)
        mViewPager.adapter = mAdapter
        mTabLayout.setViewPager(mViewPager)
        mViewPager.currentItem = mSelectedType
    }
}
