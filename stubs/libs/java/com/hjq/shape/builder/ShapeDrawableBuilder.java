// Stand-in for the ShapeView library (com.hjq.shape), which no registry here serves: only the members this app calls.
package com.hjq.shape.builder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

/**
 * Holds the shape of one view (solid colour or gradient, corner radius, stroke) and paints it
 * as the view's background. The xml attrs (stubs/libs/res/values/attrs.xml) are looked up by
 * name, so this code needs no R class.
 */
public class ShapeDrawableBuilder {

    private static final String[] ATTRS = {"shape_solidColor", "shape_radius", "shape_startColor",
            "shape_endColor", "shape_strokeColor", "shape_strokeWidth"};
    /** Gradient directions for angle 0, 45, ... 315 (0 = left to right, 90 = bottom to top). */
    private static final GradientDrawable.Orientation[] ORIENTATIONS = {
            GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.BL_TR,
            GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BR_TL,
            GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.TR_BL,
            GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TL_BR};

    private final View mView;
    private int mSolidColor = Color.TRANSPARENT;
    private int[] mGradientColors;
    private int mAngle;
    private float mRadius;
    private int mStrokeColor;
    private int mStrokeWidth;
    private boolean mFromXml;

    public ShapeDrawableBuilder(View view, AttributeSet attrs) {
        mView = view;
        if (attrs == null) {
            return;
        }
        Context context = view.getContext();
        int[] ids = new int[ATTRS.length];
        for (int i = 0; i < ATTRS.length; i++) {
            ids[i] = context.getResources().getIdentifier(ATTRS[i], "attr", context.getPackageName());
        }
        // obtainStyledAttributes wants the attr ids in ascending order
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        int[] index = new int[ATTRS.length];
        for (int i = 0; i < ATTRS.length; i++) {
            index[i] = ids[i] == 0 ? -1 : Arrays.binarySearch(sorted, ids[i]);
            if (index[i] >= 0 && a.hasValue(index[i])) {
                mFromXml = true;
            } else {
                index[i] = -1;
            }
        }
        if (index[0] >= 0) mSolidColor = a.getColor(index[0], mSolidColor);
        if (index[1] >= 0) mRadius = a.getDimension(index[1], 0f);
        if (index[2] >= 0 && index[3] >= 0) {
            mGradientColors = new int[]{a.getColor(index[2], 0), a.getColor(index[3], 0)};
        }
        if (index[4] >= 0) mStrokeColor = a.getColor(index[4], 0);
        if (index[5] >= 0) mStrokeWidth = a.getDimensionPixelSize(index[5], 0);
        a.recycle();
    }

    /** True when the view's xml set any shape attr; the view then paints its background at once. */
    public boolean isFromXml() {
        return mFromXml;
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        mSolidColor = color;
        mGradientColors = null;
        return this;
    }

    public ShapeDrawableBuilder setGradientColors(int[] colors) {
        mGradientColors = colors;
        return this;
    }

    /** Gradient angle in degrees, a multiple of 45: 0 left to right, 90 bottom to top, 180 right to left, 270 top to bottom. */
    public ShapeDrawableBuilder setAngle(int angle) {
        mAngle = angle;
        return this;
    }

    public ShapeDrawableBuilder setRadius(float radius) {
        mRadius = radius;
        return this;
    }

    private GradientDrawable buildBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (mGradientColors != null && mGradientColors.length > 1) {
            int step = Math.round((((mAngle % 360) + 360) % 360) / 45f) % 8;
            drawable.setOrientation(ORIENTATIONS[step]);
            drawable.setColors(mGradientColors);
        } else if (mGradientColors != null && mGradientColors.length == 1) {
            drawable.setColor(mGradientColors[0]);
        } else {
            drawable.setColor(mSolidColor);
        }
        drawable.setCornerRadius(mRadius);
        if (mStrokeWidth > 0) {
            drawable.setStroke(mStrokeWidth, mStrokeColor);
        }
        return drawable;
    }

    /** Paints the current shape as the view's background. */
    public void intoBackground() {
        mView.setBackground(buildBackgroundDrawable());
    }
}
