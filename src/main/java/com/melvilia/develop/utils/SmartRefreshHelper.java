/*
 * Wraps SmartRefreshLayout setup. It installs a colored classic pull header, ends whichever
 * refresh or load-more is running, and turns load-more on or off from the size of the last page
 * received. A null context or layout makes each call do nothing.
 */
package com.melvilia.develop.utils;

import android.content.Context;
import android.graphics.Color;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class SmartRefreshHelper {

    /**
     * 经典下拉刷新头
     *
     * @param bgHex     背景色, 如 "#ffffff"
     * @param accentHex 文字/箭头色, 如 "#893DC6"
     */
    public static void initClassicsHeader(Context context, SmartRefreshLayout layout, String bgHex, String accentHex) {
        if (context == null || layout == null) {
            return;
        }
        ClassicsHeader header = new ClassicsHeader(context);
        // Color.parseColor throws IllegalArgumentException for text it cannot read, such as
        // "ffffff" without the leading '#'.
        header.setPrimaryColors(Color.parseColor(bgHex), Color.parseColor(accentHex));
        layout.setRefreshHeader(header);
    }

    /**
     * 结束下拉刷新和上拉加载
     */
    public static void finishLoadData(SmartRefreshLayout layout) {
        if (layout == null) {
            return;
        }
        layout.finishRefresh();
        layout.finishLoadMore();
    }

    /**
     * 按刚收到的这一页的条数决定能否继续上拉加载: 空页表示没有更多了.
     * (各列表的每页条数由服务端决定, 如商城为 8, 故不按固定页长判断)
     *
     * @param receivedCount 刚收到的这一页的条数
     */
    public static void enableLoadMore(SmartRefreshLayout layout, int receivedCount) {
        if (layout == null) {
            return;
        }
        layout.setEnableLoadMore(receivedCount > 0);
    }
}
