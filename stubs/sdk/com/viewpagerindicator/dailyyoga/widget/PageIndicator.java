// Stand-in for ViewPagerIndicator's PageIndicator: a view that follows a ViewPager's pages.
package com.viewpagerindicator.dailyyoga.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator {

    void setViewPager(ViewPager view, int initialPosition);
}
