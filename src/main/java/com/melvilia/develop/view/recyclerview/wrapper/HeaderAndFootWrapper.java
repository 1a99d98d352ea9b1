package com.melvilia.develop.view.recyclerview.wrapper;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter;
import com.melvilia.develop.view.recyclerview.ItemManager;
import com.melvilia.develop.view.recyclerview.ViewHolder;

import java.util.List;

/**
 * 包装另一个 Adapter（目前没有添加头部/底部的调用，只做转发）：
 * 数据、ItemManager 和点击监听都是被包装 Adapter 的；它的刷新通知会转给本 Adapter。
 */
public class HeaderAndFootWrapper<T> extends BaseSimpleRecyclerAdapter<T> {

    private final BaseSimpleRecyclerAdapter<T> mInnerAdapter;

    public HeaderAndFootWrapper(BaseSimpleRecyclerAdapter<T> adapter) {
        mInnerAdapter = adapter;
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return mInnerAdapter.getLayoutId();
    }

    @Override
    public void convert(ViewHolder holder, T t, int position) {
        mInnerAdapter.convert(holder, t, position);
    }

    @Override
    public List<T> getDatas() {
        return mInnerAdapter.getDatas();
    }

    @Override
    public void setDatas(List<T> datas) {
        mInnerAdapter.setDatas(datas);
    }

    @Override
    public ItemManager<T> getItemManager() {
        return mInnerAdapter.getItemManager();
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mInnerAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mInnerAdapter.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setOnItemContentClickListener(OnItemContentClickListener onItemContentClickListener) {
        mInnerAdapter.setOnItemContentClickListener(onItemContentClickListener);
    }

    @Override
    public OnItemContentClickListener getOnItemContentClickListener() {
        return mInnerAdapter.getOnItemContentClickListener();
    }
}
