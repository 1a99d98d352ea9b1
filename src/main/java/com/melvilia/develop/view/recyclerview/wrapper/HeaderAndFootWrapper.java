package com.melvilia.develop.view.recyclerview.wrapper;

import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter;

/**
 * 包装另一个 Adapter（目前没有添加头部/底部的调用，只做转发）：
 * 与 EmptyWrapper 相同，只是不设空布局，数据、ItemManager 和点击监听都是被包装 Adapter 的。
 */
public class HeaderAndFootWrapper<T> extends EmptyWrapper<T> {

    public HeaderAndFootWrapper(BaseSimpleRecyclerAdapter<T> adapter) {
        super(adapter);
    }
}
