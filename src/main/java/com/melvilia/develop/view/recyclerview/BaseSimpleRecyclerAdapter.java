/*
 * Subclasses supply a layout id and convert. The adapter owns the data list, inflates each row
 * from its viewType layout id, and binds it by calling convert with the item at that position.
 * Whole-row clicks go to OnItemClickListener, child-view clicks go through
 * OnItemContentClickListener, and ItemManager is created once, on demand, around this adapter.
 */
package com.melvilia.develop.view.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单布局列表的基础 Adapter。
 * 数据保存在一个可变的 list 中（getDatas() 返回的就是这个 list 本身），包装类（EmptyWrapper 等）共用它。
 * viewType 即布局 id：默认 getItemViewType 返回 getLayoutId()，onCreateViewHolder 按 viewType 加载布局，
 * 子类可以为某些位置返回别的布局 id。
 */
public abstract class BaseSimpleRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    /**
     * final so getDatas() always returns the same object. Code that mutates it directly must call
     * a notify method itself.
     */
    private final List<T> mDatas = new ArrayList<>();
    private ItemManager<T> mItemManager;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemContentClickListener mOnItemContentClickListener;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void convert(ViewHolder holder, T t, int position);

    public List<T> getDatas() {
        return mDatas;
    }

    /**
     * 替换全部数据（复制进内部 list，保证 getDatas() 始终是同一个可变 list）并刷新。
     */
    public void setDatas(List<T> datas) {
        // Passing getDatas() itself skips the clear, which would otherwise empty the list before
        // copying it, and only refreshes. For example, after adding to getDatas() in place,
        // setDatas(getDatas()) redraws.
        if (datas != mDatas) {
            mDatas.clear();
            // null leaves the list cleared, so the adapter shows no rows.
            if (datas != null) {
                mDatas.addAll(datas);
            }
        }
        notifyDataSetChanged();
    }

    public ItemManager<T> getItemManager() {
        if (mItemManager == null) {
            mItemManager = new ItemManager<>(this);
        }
        return mItemManager;
    }

    @Override
    public int getItemViewType(int position) {
        // This value is also the resource passed to inflate, so an override must return layout
        // ids, not small constants like 0 or 1.
        return getLayoutId();
    }

    @Override
    public int getItemCount() {
        return getDatas().size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // 只有设置了监听才让整行可点击，避免嵌套列表的子项吃掉外层的点击
        if (mOnItemClickListener != null) {
            // Attached only at bind time, so a listener set after rows are bound takes effect only
            // when those rows are bound again.
            holder.itemView.setOnClickListener(v -> {
                // Read at click time because rows can move after binding. NO_POSITION means the
                // row was removed.
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(holder, adapterPosition);
                }
            });
        }
        // convert gets the bind-time position, which may be out of date when a click handler set
        // up inside convert runs later.
        convert(holder, getDatas().get(position), position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemContentClickListener(OnItemContentClickListener onItemContentClickListener) {
        mOnItemContentClickListener = onItemContentClickListener;
    }

    public OnItemContentClickListener getOnItemContentClickListener() {
        return mOnItemContentClickListener;
    }

    /**
     * 整行点击，position 为点击时的 adapter position
     */
    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position);
    }

    /**
     * 行内子 View 点击，viewId 为被点击 View 的 id（见 ViewHolder#setOnClickListener(int, int, OnItemContentClickListener)）
     */
    public interface OnItemContentClickListener {
        void onItemContentClick(ViewHolder holder, int position, int viewId);
    }
}
