// Stand-in for ViewPagerIndicator's IconPageIndicator: a row with one icon per page (from the IconPagerAdapter), the current page's icon selected.
package com.viewpagerindicator.dailyyoga.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * In this stub the indicator is a plain LinearLayout, so a long icon row cannot scroll. The
 * library's indicator is a HorizontalScrollView that scrolls to the selected icon.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator, ViewPager.OnPageChangeListener {

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        view.setOnPageChangeListener(this);
        removeAllViews();
        IconPagerAdapter adapter = (IconPagerAdapter) view.getAdapter();
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            icon.setPadding(gap, 0, gap, 0);
            addView(icon);
        }
        view.setCurrentItem(initialPosition);
        select(initialPosition);
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
