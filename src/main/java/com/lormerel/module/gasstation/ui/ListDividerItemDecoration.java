/*
 * Item decoration that reserves and paints a 1px light-grey line after each list item.
 * getItemOffsets adds one pixel below each item (vertical) or to its right (horizontal), and
 * onDraw fills exactly that strip, so both methods must keep the same orientation test and the
 * same width.
 */
package com.lormerel.module.gasstation.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 1px divider between the rows of a RecyclerView list: under each row for a vertical list
 * (orientation 1), to the right of each item for a horizontal one (0).
 */
public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int VERTICAL = 1;
    private final int orientation;
    private final Paint paint = new Paint();

    /**
     * Any orientation other than 1 gives horizontal dividers.
     */
    public ListDividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so dividers are drawn for visible items only.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == VERTICAL) {
                // The strip starts at the child's bottom edge, inside the pixel that
                // getItemOffsets reserved, and spans the width between the list's paddings.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + 1, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + 1, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
