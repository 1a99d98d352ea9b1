/*
 * Builds the view a list shows when it has no rows: an image and a text line from one layout. The
 * setters only store the image, text and background color. initEmptyView then inflates a new
 * layout and applies only the values that were set. The result is handed to
 * EmptyWrapper.setEmptyView, which gives it full-size layout params.
 */
package com.melvilia.develop.view.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.blankj.utilcode.util.Utils;
import com.lanvilin.melvilia.R;

/**
 * 列表空布局（图片 + 文字），配合 EmptyWrapper#setEmptyView 使用
 */
public class EmptyViewHelper {

    private final Context mContext;
    private String mEmptyText;
    @DrawableRes
    private int mEmptyImageRes;
    private Integer mBackgroundColor;

    public EmptyViewHelper(Context context) {
        // A null context falls back to the application context from Utils, so the view can still
        // be inflated when no screen context is at hand.
        mContext = context != null ? context : Utils.getApp();
    }

    public void setOtherEmptyView(String text, @DrawableRes int imageRes) {
        mEmptyText = text;
        mEmptyImageRes = imageRes;
    }

    public void setBackgroundColor(@ColorInt int color) {
        mBackgroundColor = color;
    }

    public View initEmptyView() {
        // The layout is inflated with no parent, so its root layout params are dropped. Each call
        // returns a new view, and setters called later do not change views already returned.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_view, null, false);
        // Zero means no image was set, so the layout's own image stays. A null text or a null
        // color below likewise leaves the layout's defaults.
        if (mEmptyImageRes != 0) {
            ImageView ivEmpty = view.findViewById(R.id.iv_empty);
            ivEmpty.setImageResource(mEmptyImageRes);
        }
        if (mEmptyText != null) {
            TextView tvEmpty = view.findViewById(R.id.tv_empty);
            tvEmpty.setText(mEmptyText);
        }
        if (mBackgroundColor != null) {
            view.setBackgroundColor(mBackgroundColor);
        }
        return view;
    }
}
