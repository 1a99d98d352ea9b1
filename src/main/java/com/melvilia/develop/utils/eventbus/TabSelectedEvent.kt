package com.melvilia.develop.utils.eventbus

import com.lanvilin.melvilia.config.CABINET_TAB_RECYCLER

/**
 * 切换首页底部 tab
 * @param tabIndex 底部 tab 下标
 */
class TabSelectedEvent(val tabIndex: Int) {
    /**
     * 切到盒柜时要打开的盒柜子 tab (CABINET_TAB_*), 负数 = 未指定
     */
    var boxTab: Int = CABINET_TAB_RECYCLER
}
