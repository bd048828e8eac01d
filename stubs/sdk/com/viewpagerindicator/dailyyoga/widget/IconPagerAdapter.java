// Stand-in for ViewPagerIndicator's IconPagerAdapter: a pager adapter that names one icon per page.
package com.viewpagerindicator.dailyyoga.widget;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
