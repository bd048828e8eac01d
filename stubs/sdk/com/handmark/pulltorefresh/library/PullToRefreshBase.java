// Stand-in for Android-PullToRefresh's PullToRefreshBase: a container around one scrollable view that turns a pull past its top or bottom edge into refresh callbacks.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    static final int PULL_NONE = 0;
    static final int PULL_DOWN = 1;
    static final int PULL_UP = 2;

    private final T mRefreshableView;
    private OnRefreshListener2<T> mOnRefreshListener;
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownY;
    private int mPulling = PULL_NONE;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row in full. */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view shows its last row in full. */
    protected abstract boolean isReadyForPullUp();

    /** Shows the pull state: PULL_NONE hides the hints; released says whether letting go now refreshes. */
    protected abstract void showPullState(int pulling, boolean released, boolean refreshing);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Only OnRefreshListener2 can be set in this stub, while the library also accepts a
     * single-callback OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * This clears the refreshing state at once with no animation, whereas the library scrolls its
     * header back into place.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mPulling = PULL_NONE;
        showPullState(PULL_NONE, false, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = PULL_NONE;
                break;
            // A pull in either direction is accepted whenever the view sits at that edge, because
            // this stub has no Mode setting; the library allows only pull-down by default.
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && isReadyForPullDown()) {
                    mPulling = PULL_DOWN;
                } else if (dy < -mTouchSlop && isReadyForPullUp()) {
                    mPulling = PULL_UP;
                }
                break;
        }
        return mPulling != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || mPulling == PULL_NONE) {
            return false;
        }
        float distance = Math.abs(ev.getY() - mDownY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showPullState(mPulling, distance >= mTriggerDistance, false);
                return true;
            case MotionEvent.ACTION_UP:
                int pulling = mPulling;
                if (distance >= mTriggerDistance && mOnRefreshListener != null) {
                    mRefreshing = true;
                    showPullState(pulling, true, true);
                    if (pulling == PULL_DOWN) {
                        mOnRefreshListener.onPullDownToRefresh(this);
                    } else {
                        mOnRefreshListener.onPullUpToRefresh(this);
                    }
                } else {
                    mPulling = PULL_NONE;
                    showPullState(PULL_NONE, false, false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = PULL_NONE;
                showPullState(PULL_NONE, false, false);
                return true;
        }
        return true;
    }
}
