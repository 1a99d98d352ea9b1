package com.melvilia.develop.utils.eventbus;

/**
 * 通知页面刷新数据(BaseFragment 收到后调用 pageRefresh())
 */
public class PageRefreshEvent {
}
