/*
 * A RecyclerView row holder that looks up child views by id and caches them for later binds. Its
 * setters all return the holder, so one bind can chain several changes. Every setter finds its
 * child through getView.
 */
package com.melvilia.develop.view.recyclerview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用 ViewHolder：按 id 缓存子 View，提供常用的设置方法（可链式调用）。
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps view ids to views found in this row. It is filled lazily, one entry per id the first
     * time it is asked for.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        // A hit returns the cached view. A miss runs findViewById and stores the result. A missing
        // id stores null, so that lookup repeats on the next call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked. The declared type is chosen by the caller, and a mismatch fails
        // with ClassCastException where the result is assigned.
        return (T) view;
    }

    public ImageView getImageView(@IdRes int viewId) {
        return getView(viewId);
    }

    public ViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        // Null text is shown as an empty string, so a recycled row does not keep the previous
        // item's text.
        tv.setText(text == null ? "" : text);
        return this;
    }

    public ViewHolder setVisible(@IdRes int viewId, boolean visible) {
        // Hiding uses GONE, so the hidden view gives up its space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setTextColor(@IdRes int viewId, @ColorInt int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public ViewHolder setTextColorRes(@IdRes int viewId, @ColorRes int colorRes) {
        // Resolves the color resource against the row's own context, then delegates to
        // setTextColor.
        return setTextColor(viewId, ContextCompat.getColor(getContext(), colorRes));
    }

    public ViewHolder setBackgroundRes(@IdRes int viewId, @DrawableRes int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public ViewHolder setImageResource(@IdRes int viewId, @DrawableRes int resId) {
        getImageView(viewId).setImageResource(resId);
        return this;
    }

    /**
     * 子 View 点击：回调 listener.onItemContentClick(holder, position, 被点击 View 的 id)；listener 为空时点击无效果。
     */
    public ViewHolder setOnClickListener(@IdRes int viewId, final int position,
                                         final BaseSimpleRecyclerAdapter.OnItemContentClickListener listener) {
        // The position is captured when the listener is set during binding. The click reports that
        // value, not the holder's position at click time. The listener is checked for null only
        // when the click happens.
        getView(viewId).setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemContentClick(ViewHolder.this, position, v.getId());
            }
        });
        return this;
    }

    public ViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
