/*
 * Builds the main screen's four bottom tabs. MAIN_FRAGMENT_LIST fixes their order, and
 * initMainTabFrag and initMainTabInfo turn each position into a fragment and a TabInfo (title,
 * normal and selected icons). createBottomTabLayout then inflates one view per TabInfo, tags it
 * with its index and appends a TabHolder, so the view tag, holder index and list position line up.
 * Any tab constant not matched explicitly falls into the Mine branch.
 */
package com.lanvilin.melvilia.config

import android.app.Activity
import android.widget.LinearLayout

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.H5_URL_HOME
import com.lanvilin.melvilia.ui.main.BoxCabinetFragment
import com.lanvilin.melvilia.ui.main.MineFragment
import com.lanvilin.melvilia.ui.main.StoreFragment
import com.melvilia.develop.base.BaseFragment
import com.melvilia.develop.entity.TabHolder
import com.melvilia.develop.entity.TabInfo
import com.melvilia.develop.ui.WebViewFragment

const val MAIN_TAB_OPEN_BOX = 1
const val MAIN_TAB_BOX_CABINET = 2
const val MAIN_TAB_STORE = 3
const val MAIN_TAB_MINE = 4

/**
 * Negative, so when MainActivity gets a TabSelectedEvent for tab index 1 carrying this value, it
 * swaps in CABINET_TAB_WAIT_CLAIM.
 */
const val CABINET_TAB_RECYCLER = -1

const val CABINET_TAB_WAIT_OPEN = 0
const val CABINET_TAB_WAIT_CLAIM = 1
const val CABINET_TAB_WAIT_SHIPMENTS = 2
const val CABINET_TAB_IN_TRANSIT = 3
const val CABINET_TAB_TAKE_DELIVERY = 4
const val CABINET_TAB_COMPLETE = 5

/**
 * The order here fixes tab positions 0 to 3; MainActivity's position checks (music on 0, tracking
 * names) depend on it.
 */
private val MAIN_FRAGMENT_LIST = arrayListOf(
        MAIN_TAB_OPEN_BOX,
        MAIN_TAB_BOX_CABINET,
        MAIN_TAB_STORE,
        MAIN_TAB_MINE)

/**
 * Builds one fragment per list entry in order, so the result's index i is tab i.
 */
fun initMainTabFrag(): ArrayList<BaseFragment> {
    val list = arrayListOf<BaseFragment>()
    for (i in MAIN_FRAGMENT_LIST.indices) {
        list.add(initFragment(i))
    }
    return list
}

/**
 * position is an index into MAIN_FRAGMENT_LIST, not a tab constant: position 1 gives
 * MAIN_TAB_BOX_CABINET and so BoxCabinetFragment. An index outside 0..3 throws.
 */
private fun initFragment(position: Int): BaseFragment {
    return when (MAIN_FRAGMENT_LIST[position]) {
        MAIN_TAB_OPEN_BOX -> WebViewFragment.newInstance(H5_URL_HOME)
        MAIN_TAB_BOX_CABINET -> BoxCabinetFragment.newInstance("", "")
        MAIN_TAB_STORE -> StoreFragment.newInstance("", "")
        else -> MineFragment.newInstance("", "")
    }
}

fun initMainTabInfo(): ArrayList<TabInfo> {
    val list = arrayListOf<TabInfo>()
    for (i in MAIN_FRAGMENT_LIST.indices) {
        list.add(getTabInfo(i))
    }
    return list
}

/**
 * Same index mapping as initFragment: position 2 gives num 3, the store icons and the title "商城".
 */
private fun getTabInfo(position: Int): TabInfo {
    val num = MAIN_FRAGMENT_LIST[position]
    val info = TabInfo()
    info.num = num
    info.name = getMainTabTitle(position)
    when (num) {
        MAIN_TAB_OPEN_BOX -> {
            info.normalIcon = R.drawable.icon_tab_open_box_nor
            info.selectedIcon = R.drawable.icon_tab_open_box_sel
        }
        MAIN_TAB_BOX_CABINET -> {
            info.normalIcon = R.drawable.icon_tab_boxs_nor
            info.selectedIcon = R.drawable.icon_tab_boxs_sel
        }
        MAIN_TAB_STORE -> {
            info.normalIcon = R.drawable.icon_tab_store_nor
            info.selectedIcon = R.drawable.icon_tab_store_sel
        }
        else -> {
            info.normalIcon = R.drawable.icon_tab_mine_nor
            info.selectedIcon = R.drawable.icon_tab_mine_sel
        }
    }
    return info
}

private fun getMainTabTitle(position: Int): String {
    return when (MAIN_FRAGMENT_LIST[position]) {
        MAIN_TAB_OPEN_BOX -> "开盒"
        MAIN_TAB_BOX_CABINET -> "盒柜"
        MAIN_TAB_STORE -> "商城"
        else -> "我的"
    }
}

/**
 * Every branch returns null, so any valid position yields null here.
 */
fun getTabEventId(position: Int): String? {
    return when (MAIN_FRAGMENT_LIST[position]) {
        MAIN_TAB_OPEN_BOX -> null
        MAIN_TAB_BOX_CABINET -> null
        MAIN_TAB_STORE -> null
        else -> null
    }
}

/**
 * 创建底部切换tab
 */
fun createBottomTabLayout(context: Activity, bottomTabLayout: LinearLayout, tabInfoList: List<TabInfo>, tabHolderList: java.util.ArrayList<TabHolder>) {
    // Appends to tabHolderList without clearing it, so holder indexes match tabInfoList only when
    // the list starts empty.
    for (index in tabInfoList.indices) {
        val tabInfo = tabInfoList[index]
        val tabHolder = TabHolder()
        // attachToRoot is false so layout params come from bottomTabLayout while the view is added
        // explicitly below.
        val tabView = context.layoutInflater.inflate(R.layout.lay_main_tab_bottom_item, bottomTabLayout, false)
        tabHolder.tabIconIv = tabView.findViewById(R.id.tab_icon_iv)
        tabHolder.tabNameTv = tabView.findViewById(R.id.tab_name_tv)
        tabHolderList.add(tabHolder)
        // Every tab starts with its normal icon; the caller applies the selected icon and colour.
        tabHolder.tabIconIv.setImageResource(tabInfo.normalIcon)
        tabHolder.tabNameTv.text = tabInfo.name
        // MainActivity's click listener reads this tag back as an Int position.
        tabView.tag = index
        bottomTabLayout.addView(tabView)
    }
}
