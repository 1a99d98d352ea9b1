package com.melvilia.develop.view.recyclerview;

import java.util.List;

/**
 * 操作 Adapter 数据的入口：直接改数据所在 Adapter 的 list 并通知它；
 * 包装类监听被包装的 Adapter，通知会一层层转给 RecyclerView 实际使用的最外层 Adapter。
 */
public class ItemManager<T> {

    private final BaseSimpleRecyclerAdapter<T> mAdapter;

    public ItemManager(BaseSimpleRecyclerAdapter<T> adapter) {
        mAdapter = adapter;
    }

    /**
     * 持有数据的 Adapter；对它调用 notifyXxx 会经由包装类传到 RecyclerView
     */
    public BaseSimpleRecyclerAdapter<T> getAdapter() {
        return mAdapter;
    }

    public void replaceAllItem(List<T> items) {
        mAdapter.setDatas(items);
    }

    public void addAllItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<T> datas = mAdapter.getDatas();
        int start = datas.size();
        datas.addAll(items);
        mAdapter.notifyItemRangeInserted(start, items.size());
    }
}
