/*
 * Keeps a row of equal-width tabs in step with a ViewPager. setViewPager adds a page listener and
 * builds the tabs. While the pager scrolls, the listener stores the page and offset, scrolls the
 * strip toward that tab and invalidates. onDraw then slides the indicator from that tab toward the
 * next one.
 */
package com.lormerel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs over a ViewPager, one per page titled by the adapter's getPageTitle. A tab click
 * selects its page; a bar under the current tab follows the pager while it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_NORMAL = 0xFF666666;

    /**
     * One TextView per page in page order, so child i is page i; updateTabColors, scrollToTab and
     * onDraw index it that way.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 2dp converted to pixels once, e.g. 6 px at density 3.
     */
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * Page at the left of the scroll and the fraction (0 to 1) moved toward the next page, as
     * onPageScrolled last reported.
     */
    private int currentPosition;
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width, so the weighted tabs share it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                scrollToTab(position);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Colors switch once a page is selected, not during the drag.
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager must already have its adapter: buildTabs reads its count and titles.
        buildTabs();
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabColors(currentPosition);
        invalidate();
    }

    private void updateTabColors(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centers the tab in the strip: a 270 px tab at left 540 in a 1080 px strip gives 540
            // - (1080 - 270) / 2 = 135.
            scrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Nothing to draw before the tabs exist or when the stored page has no tab.
        if (count == 0 || currentPosition >= count) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Moves both edges linearly toward the next tab: offset 0.25 from a tab at 0-270 toward
        // one at 270-540 gives a bar at 67.5-337.5; the last tab has no next one.
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        int height = getHeight();
        // A 1 px grey line along the bottom of the whole row comes first, so the indicator is
        // drawn over it.
        paint.setColor(0xFFE5E5E5);
        canvas.drawRect(0, height - 1, tabsContainer.getWidth(), height, paint);
        paint.setColor(COLOR_SELECTED);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }
}
