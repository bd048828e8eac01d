package com.lormerel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * ViewPager for use inside scrolling screens. A horizontal drag keeps the parent from taking
 * over the gesture, and a tap (a touch that ends where it began) is reported with the page
 * showing at that moment.
 */
public class ChildViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch(int position);
    }

    private OnSingleTouchListener onSingleTouchListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean moved;

    public ChildViewPager(Context context) {
        this(context, null);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    /**
     * Watches every touch on the way down, so a tap is seen even when a page view consumes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dx > touchSlop || dy > touchSlop) {
                    moved = true;
                }
                if (parent != null && dx > dy) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && Math.abs(ev.getX() - downX) <= touchSlop
                        && Math.abs(ev.getY() - downY) <= touchSlop
                        && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch(getCurrentItem());
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
