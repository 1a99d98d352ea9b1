/*
 * An adapter that wraps another BaseSimpleRecyclerAdapter. When an empty view has been set and the
 * inner adapter has no items, it shows that view as its single row. Otherwise it forwards counts,
 * view types, holder creation and binding to the inner adapter. Data, the ItemManager and click
 * listeners all belong to the inner adapter. An observer on the inner adapter turns its change
 * notices into notices on this adapter, the one the RecyclerView actually uses. Where the empty
 * row makes positions differ, it falls back to a full refresh. Without an empty view it is a plain
 * pass-through.
 */
package com.melvilia.develop.view.recyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter;
import com.melvilia.develop.view.recyclerview.ItemManager;
import com.melvilia.develop.view.recyclerview.ViewHolder;

import java.util.List;

/**
 * 列表为空时显示一个整行的空布局（setEmptyView），有数据时完全交给被包装的 Adapter。
 * 数据、ItemManager 和点击监听都是被包装 Adapter 的；它的刷新通知会转给本 Adapter。
 */
public class EmptyWrapper<T> extends BaseSimpleRecyclerAdapter<T> {

    /**
     * This type must not equal any view type the inner adapter returns. If it did, while an empty
     * view is set, rows of that type would be created as the empty view and then skipped at bind.
     */
    private static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 1;

    private final BaseSimpleRecyclerAdapter<T> mInnerAdapter;
    private View mEmptyView;

    public EmptyWrapper(BaseSimpleRecyclerAdapter<T> adapter) {
        mInnerAdapter = adapter;
        // Registered once in the constructor and never removed. Changes made through the inner
        // adapter, as ItemManager does, reach the RecyclerView only through this observer.
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // When the list is not empty, positions match the inner adapter one for one, so
                // changed ranges pass through unchanged.
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // 之前显示的是空布局：条目数没有按插入的数量变化，整体刷新
                if (mEmptyView != null && mInnerAdapter.getItemCount() == itemCount) {
                    // A full refresh is used because the empty row was showing. For example, if
                    // the list went from 0 to 5 items, this adapter's count goes from 1 (the empty
                    // row) to 5, not up by 5.
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // 删空后换成空布局
                if (isEmpty()) {
                    // A full refresh is used because the empty row replaces what was removed. For
                    // example, after removing the last 2 rows the count goes from 2 to 1, not to
                    // 0.
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves are not passed through. Every move becomes a full refresh.
                notifyDataSetChanged();
            }
        });
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        // A full refresh is needed, since setting or clearing the view can change the count
        // between 0 and 1 or between 1 and the inner count.
        notifyDataSetChanged();
    }

    private boolean isEmpty() {
        // Counts as empty only when an empty view exists. With no empty view, a list without items
        // shows zero rows.
        return mEmptyView != null && mInnerAdapter.getItemCount() == 0;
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
        // An empty list with an empty view reports 1 row. Otherwise it reports the inner count
        // unchanged.
        return isEmpty() ? 1 : mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // While empty, the single position 0 gets the empty type. The inner adapter is not asked
        // about a position it does not have.
        return isEmpty() ? ITEM_TYPE_EMPTY : mInnerAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_EMPTY && mEmptyView != null) {
            // One view instance is reused for every empty holder. It is taken out of any earlier
            // parent first, because a view cannot have two parents.
            if (mEmptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
            }
            // 空布局占满整行
            mEmptyView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The holder wraps the caller's view directly, so its contents are exactly what the
            // view held when it was set.
            return new ViewHolder(mEmptyView);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The empty row has no item to bind. It is skipped before the inner adapter could index
        // into an empty list.
        if (holder.getItemViewType() == ITEM_TYPE_EMPTY) {
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The inner adapter is told about the RecyclerView too, since it is never set on one
        // directly.
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Listeners are stored on the inner adapter, which binds the rows. Setting them on this
        // wrapper alone would not reach any row.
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
