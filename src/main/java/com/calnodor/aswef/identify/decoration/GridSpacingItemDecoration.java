/*
 * Sets item offsets for a grid RecyclerView so that columns split the horizontal gap with no outer
 * margin, and every row after the first gets a top gap. The constructor takes the vertical spacing
 * before the horizontal spacing.
 */
package com.calnodor.aswef.identify.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private int verticalSpacing;
    public GridSpacingItemDecoration(int spanCount, int  verticalSpacing, int  spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // 获取view 的位置。
        int column = position % spanCount; // view 所在的列

        // With spanCount 2 and spacing 18, column 0 gets left 0 and right 9, and column 1 gets
        // left 9 and right 0, so the two columns end up 18 apart.
        outRect.left = spacing * column / spanCount;
        outRect.right = spacing - spacing * (column + 1) / spanCount;

        if (position >= spanCount) {
            outRect.top = verticalSpacing; // item top
        }
    }
}
