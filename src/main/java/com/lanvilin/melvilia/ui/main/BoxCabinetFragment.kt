package com.lanvilin.melvilia.ui.main

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.config.CABINET_TAB_COMPLETE
import com.lanvilin.melvilia.config.CABINET_TAB_IN_TRANSIT
import com.lanvilin.melvilia.config.CABINET_TAB_TAKE_DELIVERY
import com.lanvilin.melvilia.config.CABINET_TAB_WAIT_CLAIM
import com.lanvilin.melvilia.config.CABINET_TAB_WAIT_OPEN
import com.lanvilin.melvilia.config.CABINET_TAB_WAIT_SHIPMENTS
import com.lanvilin.melvilia.entity.eventbus.BoxTabEvent
import com.lanvilin.melvilia.ui.blindbox.BlindBoxStatusOneTabFragment
import com.lanvilin.melvilia.ui.blindbox.BlindBoxStatusThreeTabFragment
import com.melvilia.develop.adapter.CurrencyFragmentAdapter
import com.melvilia.develop.base.BaseFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * File-private, so each file needs its own copy and the key strings must match the writer's.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 盒柜: one tab per CABINET_TAB_* value, in that order, so a tab's position equals its value and
 * the "status" each list sends.
 */
class BoxCabinetFragment : BaseFragment(), OperateMsgView {

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            BoxCabinetFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    private val mTabLayout: SlidingTabLayout by lazy { findViewById(R.id.tab_layout) }
    private val mViewPager: ViewPager by lazy { findViewById(R.id.view_pager) }

    /**
     * Built once: the pager keeps these children across view re-creation.
     * 待开盒/待提货 have the operate bar; the others only list by status.
     */
    private val fragmentList: ArrayList<BaseFragment> by lazy {
        arrayListOf<BaseFragment>(
            BlindBoxStatusOneTabFragment.newInstance("待开盒", CABINET_TAB_WAIT_OPEN, this),
            BlindBoxStatusOneTabFragment.newInstance("待提货", CABINET_TAB_WAIT_CLAIM, this),
            BlindBoxStatusThreeTabFragment.newInstance("待发货", CABINET_TAB_WAIT_SHIPMENTS),
            BlindBoxStatusThreeTabFragment.newInstance("运输中", CABINET_TAB_IN_TRANSIT),
            BlindBoxStatusThreeTabFragment.newInstance("已签收", CABINET_TAB_TAKE_DELIVERY),
            BlindBoxStatusThreeTabFragment.newInstance("已完成", CABINET_TAB_COMPLETE)
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_box_cabinet
    }

    override fun initView() {
        mViewPager.adapter = CurrencyFragmentAdapter(childFragmentManager, fragmentList)
        mTabLayout.setViewPager(mViewPager)
    }

    override fun initListener() {
        // A tab that becomes visible reloads (each child skips this until its first load).
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                fragmentList[position].onTabSelect(position)
            }
        })
    }

    /**
     * The cabinet main tab was selected: the visible child reloads. MainActivity calls this right
     * after adding the fragment, before its view exists; the children then load in initData.
     */
    override fun onTabSelect(position: Int) {
        if (view == null) return
        fragmentList[mViewPager.currentItem].onTabSelect(mViewPager.currentItem)
    }

    /**
     * A child reports whether its list has items: a dot marks its tab while it has.
     */
    override fun msgView(isShow: Boolean, position: Int) {
        if (view == null || position !in fragmentList.indices) return
        if (isShow) mTabLayout.showDot(position) else mTabLayout.hideMsg(position)
    }

    /**
     * Switches to the tab sent; negative values (no cabinet tab wanted) are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoxTab(event: BoxTabEvent) {
        if (event.tabIndex < 0 || view == null) return
        mViewPager.currentItem = event.tabIndex
    }
}
