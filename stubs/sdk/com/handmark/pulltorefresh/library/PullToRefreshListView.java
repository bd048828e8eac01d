// Stand-in for Android-PullToRefresh's PullToRefreshListView: a ListView with a pull-down header and a pull-up footer row (so list positions start after the header, as in the library).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView mHeaderText;
    private TextView mFooterText;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        FrameLayout header = new FrameLayout(context);
        mHeaderText = hintText(context);
        header.addView(mHeaderText);
        listView.addHeaderView(header, null, false);
        FrameLayout footer = new FrameLayout(context);
        mFooterText = hintText(context);
        footer.addView(mFooterText);
        listView.addFooterView(footer, null, false);
        return listView;
    }

    private static TextView hintText(Context context) {
        TextView text = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(0, pad, 0, pad);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        text.setVisibility(View.GONE);
        return text;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    protected void showPullState(int pulling, boolean released, boolean refreshing) {
        mHeaderText.setVisibility(pulling == PULL_DOWN ? View.VISIBLE : View.GONE);
        mFooterText.setVisibility(pulling == PULL_UP ? View.VISIBLE : View.GONE);
        if (pulling == PULL_DOWN) {
            // The texts are fixed strings in a plain TextView in this stub, while the library
            // draws a loading layout with an icon and takes its texts from string resources.
            mHeaderText.setText(refreshing ? "正在刷新..." : released ? "松开刷新" : "下拉刷新");
        } else if (pulling == PULL_UP) {
            mFooterText.setText(refreshing ? "正在加载..." : released ? "松开加载更多" : "上拉加载更多");
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * The listener replaces the ListView's own listener in this stub, while the library keeps it
     * and forwards scroll events to it, because the library's base class listens to scrolling
     * itself.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
