/*
 * Gives a RecyclerView one of two setups: a vertical list with a divider drawn under each row, or
 * a grid with even gaps between cells. Each setup is a private ItemDecoration. Before adding its
 * decoration, each public method removes any earlier one of the same class, so calling it again
 * replaces the settings instead of stacking them. The public methods do nothing when passed a null
 * RecyclerView.
 */
package com.melvilia.develop.view.recyclerview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvilin.melvilia.R;

/**
 * RecyclerView 常用设置：竖直列表 + 分割线、网格 + 间距。
 */
public class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /**
     * 没有 LayoutManager 时设为竖直 LinearLayoutManager，并加 1px 浅灰分割线
     */
    public static void setRecyclerViewDivider(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // The divider height here is a raw 1 pixel, not dp, so it stays one physical pixel thin at
        // every density.
        setDivider(recyclerView, 1, Color.parseColor("#EEEEEE"));
    }

    /**
     * 同上，分割线为 10dp、页面主背景色（themeBackgroundColor）
     */
    public static void setRecyclerViewDividerBgMain(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // The 10dp is turned into pixels with the view's display density before it is passed on.
        // At density 3 this gives a 30px band in the theme background color.
        setDivider(recyclerView, dp2px(recyclerView, 10f),
                ContextCompat.getColor(recyclerView.getContext(), R.color.themeBackgroundColor));
    }

    public static void setGridLayoutManager(RecyclerView recyclerView, int spanCount) {
        if (recyclerView == null) {
            return;
        }
        // Unlike setDivider, this always replaces the current layout manager, even one set
        // earlier.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
    }

    /**
     * 网格布局，条目间距 spaceDp；includeEdge 为 true 时四周边缘也留同样的间距
     */
    public static void setGridLayoutManager(RecyclerView recyclerView, int spanCount, float spaceDp, boolean includeEdge) {
        if (recyclerView == null) {
            return;
        }
        setGridLayoutManager(recyclerView, spanCount);
        // The loop walks from the last index down. Removing an entry then does not shift the
        // indices still to be visited.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (recyclerView.getItemDecorationAt(i) instanceof GridSpacingDecoration) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        // The dp spacing is turned into pixels here. GridSpacingDecoration works only in pixels.
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, dp2px(recyclerView, spaceDp), includeEdge));
    }

    private static void setDivider(RecyclerView recyclerView, int heightPx, @ColorInt int color) {
        // An existing layout manager is kept, so a horizontal or grid manager set earlier stays
        // and still gets this decoration.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (recyclerView.getItemDecorationAt(i) instanceof DividerDecoration) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        recyclerView.addItemDecoration(new DividerDecoration(heightPx, color));
    }

    private static int dp2px(RecyclerView recyclerView, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
        return (int) (dp * recyclerView.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 每个条目下方（最后一条除外）画一条横线
     */
    private static class DividerDecoration extends RecyclerView.ItemDecoration {
        /**
         * The divider thickness in pixels. It is used both for the space reserved under a row and
         * for the height of the rectangle drawn there.
         */
        private final int mHeight;
        private final Paint mPaint = new Paint();

        DividerDecoration(int height, @ColorInt int color) {
            mHeight = height;
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
        }

        private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // A row gets a divider only if it has an adapter position and is not the last item.
            // With 5 items, positions 0 to 3 get one and position 4 does not. A view being removed
            // reports NO_POSITION and gets none.
            return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only the bottom offset is set. It opens a gap of mHeight under each row that has a
            // divider, and onDraw paints into that gap.
            outRect.set(0, 0, 0, hasDivider(view, parent, state) ? mHeight : 0);
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The divider spans the list's width minus its left and right padding. It does not
            // follow each child's own width.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (!hasDivider(child, parent, state)) {
                    continue;
                }
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The top starts under the child's bottom margin and adds the current
                // translationY. The line then moves with a row while an item animation shifts it.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }

    /**
     * 网格间距；占满整行的条目（如空布局）不加间距
     */
    private static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * The number of columns. It must match the GridLayoutManager's span count for the column
         * arithmetic below to balance.
         */
        private final int mSpanCount;
        private final int mSpacing;
        private final boolean mIncludeEdge;

        GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            mSpanCount = spanCount;
            mSpacing = spacing;
            mIncludeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Offsets are cleared first, so every early return below leaves the item with no
            // spacing.
            outRect.set(0, 0, 0, 0);
            int position = parent.getChildAdapterPosition(view);
            // Views laid out by a non-grid layout manager, or with no adapter position, get no
            // spacing.
            if (position == RecyclerView.NO_POSITION || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
                return;
            }
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // An item spanning the full row, such as EmptyWrapper's empty view, is skipped so it
            // fills the row edge to edge.
            if (lp.getSpanSize() >= mSpanCount) {
                return;
            }
            int column = lp.getSpanIndex();
            if (mIncludeEdge) {
                // Each column gives up part of the spacing on the left and right so every cell
                // loses the same total width. With spacing 30 and 3 columns: column 0 gets 30/10,
                // column 1 gets 20/20, column 2 gets 10/30. Outer edges are 30 and the gaps
                // between cells are 10+20 = 30.
                outRect.left = mSpacing - column * mSpacing / mSpanCount;
                outRect.right = (column + 1) * mSpacing / mSpanCount;
                // Only the first spanCount adapter positions get top spacing. Every item gets
                // bottom spacing, which also leaves a gap under the last row.
                if (position < mSpanCount) {
                    outRect.top = mSpacing;
                }
                outRect.bottom = mSpacing;
            } else {
                // Without edges, the outer sides get no spacing. With spacing 30 and 3 columns:
                // column 0 gets 0/20, column 1 gets 10/10, column 2 gets 20/0. Each gap between
                // cells is then 20+10 = 30.
                outRect.left = column * mSpacing / mSpanCount;
                outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
                // The top spacing goes on every item from position spanCount on, so it separates
                // rows without a gap above the first one.
                if (position >= mSpanCount) {
                    outRect.top = mSpacing;
                }
            }
        }
    }
}
