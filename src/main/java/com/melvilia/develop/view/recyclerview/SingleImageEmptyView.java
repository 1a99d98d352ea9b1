/*
 * Builds a list's empty view from the same layout as EmptyViewHelper, but shows only the image.
 * The text line is always hidden, because the image itself carries the hint. The result is meant
 * for EmptyWrapper.setEmptyView.
 */
package com.melvilia.develop.view.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.blankj.utilcode.util.Utils;
import com.lanvilin.melvilia.R;

/**
 * 只有一张图片的列表空布局（图片本身带提示文字），配合 EmptyWrapper#setEmptyView 使用
 */
public class SingleImageEmptyView {

    private final Context mContext;
    @DrawableRes
    private int mEmptyImageRes;

    public SingleImageEmptyView(Context context) {
        // A null context falls back to the application context from Utils.
        mContext = context != null ? context : Utils.getApp();
    }

    public void setEmptyImageView(@DrawableRes int imageRes) {
        mEmptyImageRes = imageRes;
    }

    public View initEmptyView() {
        // Each call inflates a new view with no parent. The image set at the time of the call is
        // applied to it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_view, null, false);
        if (mEmptyImageRes != 0) {
            ImageView ivEmpty = view.findViewById(R.id.iv_empty);
            ivEmpty.setImageResource(mEmptyImageRes);
        }
        // GONE, not INVISIBLE, so the hidden text takes no space and the image is laid out alone.
        view.findViewById(R.id.tv_empty).setVisibility(View.GONE);
        return view;
    }
}
