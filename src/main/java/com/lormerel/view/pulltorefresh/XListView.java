package com.lormerel.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down-to-refresh header and a "load more" footer.
 * <p>
 * The header is always list position 0 (collapsed to no height while idle), so item positions
 * handed to listeners are one more than adapter indexes. Pulling the header open past a threshold
 * at the top of the list and letting go calls onRefresh; stopRefresh closes it again.
 * <p>
 * The footer shows only while pull-load is enabled. A click on it, or a scroll that comes to rest
 * at the end of the list, calls onLoadMore; stopLoadMore makes it ready for the next page.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;
    // the header opens at a fraction of the finger's travel
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener mListViewListener;

    private TextView mHeaderText;
    private int mHeaderState = STATE_NORMAL;
    private final int mRefreshHeight;
    private float mLastY = -1;
    private boolean mPulling;

    private TextView mFooterText;
    private boolean mPullLoadEnable;
    private boolean mPullLoading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = dp(60);
        initHeader(context);
        initFooter(context);
        super.setOnScrollListener(this);
    }

    private void initHeader(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTextColor(0xFF999999);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderText.setText("下拉刷新");
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
    }

    private void initFooter(Context context) {
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setTextColor(0xFF999999);
        mFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterText.setPadding(0, dp(12), 0, dp(12));
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * Shows the "load more" footer (enable) or hides it. Enabling also ends a pending load.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mPullLoading = false;
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        if (mHeaderState == STATE_REFRESHING) {
            setHeaderState(STATE_NORMAL);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText("查看更多");
        }
    }

    /**
     * Item clicks with the list position (the header counts as position 0). The header and the
     * footer are not items and report no click.
     */
    public void setOnItemClickListener(final PLA_AdapterView.OnItemClickListener listener) {
        final PLA_AdapterView<ListAdapter> parentView = new PLA_AdapterView<ListAdapter>() {
            @Override
            public ListAdapter getAdapter() {
                return XListView.this.getAdapter();
            }

            @Override
            public Object getItemAtPosition(int position) {
                return XListView.this.getItemAtPosition(position);
            }
        };
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parentView, view, position, id);
            }
        });
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mHeaderState != STATE_REFRESHING && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // the list is at its top: the finger opens (or closes) the header
                    mPulling = true;
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
                    setHeaderState(getHeaderHeight() > mRefreshHeight ? STATE_READY : STATE_NORMAL);
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    if (mHeaderState == STATE_READY) {
                        setHeaderState(STATE_REFRESHING);
                        setHeaderHeight(mRefreshHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    // the list must not take the end of a pull for a tap
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderState(int state) {
        mHeaderState = state;
        if (state == STATE_READY) {
            mHeaderText.setText("松开刷新数据");
        } else if (state == STATE_REFRESHING) {
            mHeaderText.setText("正在刷新...");
        } else {
            mHeaderText.setText("下拉刷新");
        }
    }

    private int getHeaderHeight() {
        return mHeaderText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderText.setLayoutParams(lp);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
