/*
 * Draws a vertical, scrollable list in five rows and treats the item nearest the middle row as the
 * selection. Scroll state is one pixel offset, mOffsetY, which drawing, touch handling and the
 * Scroller all share. onTouchEvent moves the offset while dragging, starts a fling on release and
 * sets mSettling. computeScroll then advances the offset frame by frame, snaps it onto a whole
 * item and reports a changed position. setCurrentPosition reports at once instead, and setDataList
 * resets the offset without reporting.
 */
package com.solrelin.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items, each drawn as its toString(). The item in the middle row is the
 * selected one, drawn darker (and larger with setZoomInSelectedItem). Dragging or flinging
 * scrolls the wheel; when it comes to rest on another item, OnWheelChangeListener hears of it.
 */
public class WheelPicker<T> extends View {

    public interface OnWheelChangeListener<T> {
        void onWheelSelected(T item, int position);
    }

    /**
     * Kind of data shown. 1: values drawn as they are. 2: region names, which are shrunk to the
     * wheel's width when too long (three region wheels share one row).
     */
    protected int TYPE_DATA = 1;

    /**
     * Rows the measured height holds; onDraw also draws one extra row past each edge so partly
     * visible rows appear while scrolling.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFF999999;

    private List<T> mDataList = new ArrayList<T>();
    /**
     * Last position reported or set; computeScroll compares against it, so a snap back to the same
     * item reports nothing.
     */
    private int mCurrentPosition;
    private OnWheelChangeListener<T> mOnWheelChangeListener;
    private boolean mZoomInSelectedItem;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;
    private final float mMinTextSize;
    /**
     * Row pitch in pixels, 2.4 text heights: 16sp at a scale of 2 gives 32px text and 76px rows.
     */
    private final int mItemHeight;

    // scroll position in pixels: item i sits in the middle row when mOffsetY == i * mItemHeight
    private int mOffsetY;
    private final Scroller mScroller;
    /**
     * True while the wheel still has to come to rest on a whole item; computeScroll snaps and
     * reports only while it is set.
     */
    private boolean mSettling;
    private VelocityTracker mVelocityTracker;
    private float mLastY;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9,
                getResources().getDisplayMetrics());
        mItemHeight = (int) (mTextSize * 2.4f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFFDDDDDD);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> onWheelChangeListener) {
        mOnWheelChangeListener = onWheelChangeListener;
    }

    /**
     * Shows a new list, starting at its first item. The listener is not called.
     */
    public void setDataList(List<T> dataList) {
        // A null list becomes an empty one; a non-null list is kept by reference, so the caller's
        // later edits show on the next draw.
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
        // A running fling or snap is stopped so it cannot land on, and report, an item of the new
        // list.
        mScroller.abortAnimation();
        mSettling = false;
        mCurrentPosition = 0;
        mOffsetY = 0;
        // The measured width depends on the widest item, so a new list needs a new layout.
        requestLayout();
        invalidate();
    }

    /**
     * Selects the item at position (kept within the list) and tells the listener, even when that
     * item was already selected: the list may have just changed under it.
     */
    public void setCurrentPosition(int position, boolean smoothScroll) {
        if (mDataList.isEmpty()) {
            return;
        }
        // Out-of-range positions are clamped: -3 selects 0, and 9 on a 4-item list selects 3.
        position = Math.max(0, Math.min(position, mDataList.size() - 1));
        mCurrentPosition = position;
        mScroller.abortAnimation();
        int target = position * mItemHeight;
        if (smoothScroll) {
            // Uses the Scroller's default duration; mSettling lets computeScroll finish the snap,
            // and since mCurrentPosition already holds the target it reports nothing again.
            mScroller.startScroll(0, mOffsetY, 0, target - mOffsetY);
            mSettling = true;
        } else {
            mOffsetY = target;
            mSettling = false;
        }
        invalidate();
        // Called before a smooth scroll ends, so the listener sees the new item at once.
        if (mOnWheelChangeListener != null) {
            mOnWheelChangeListener.onWheelSelected(mDataList.get(position), position);
        }
    }

    public void setZoomInSelectedItem(boolean zoomInSelectedItem) {
        mZoomInSelectedItem = zoomInSelectedItem;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures at the enlarged size when zoom is on, so the widest item fits at 1.2 times; the
        // added half row of width leaves side margin.
        mTextPaint.setTextSize(mZoomInSelectedItem ? mTextSize * 1.2f : mTextSize);
        float textWidth = 0;
        for (T item : mDataList) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(String.valueOf(item)));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + mItemHeight / 2;
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // frame of the middle row
        canvas.drawLine(0, centerY - mItemHeight / 2f, width, centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, width, centerY + mItemHeight / 2f, mLinePaint);
        if (mDataList.isEmpty()) {
            return;
        }
        int half = VISIBLE_ITEMS / 2;
        // Row nearest the center, drawn in the selected color even mid-scroll: offset 200 with
        // 76px rows gives 2.63, rounded to 3.
        int middle = Math.round((float) mOffsetY / mItemHeight);
        // Only rows within three of it can reach the visible five, so the rest of the list is
        // skipped.
        int first = Math.max(0, middle - half - 1);
        int last = Math.min(mDataList.size() - 1, middle + half + 1);
        float textWidthLimit = width - getPaddingLeft() - getPaddingRight();
        float centerX = getPaddingLeft() + textWidthLimit / 2f;
        for (int i = first; i <= last; i++) {
            float itemCenterY = centerY + i * mItemHeight - mOffsetY;
            float distance = Math.abs(itemCenterY - centerY);
            float size = mTextSize;
            if (mZoomInSelectedItem) {
                // Scales linearly from 1.2 times at the center to normal size one row away and
                // beyond.
                size *= 1f + 0.2f * Math.max(0f, 1f - distance / mItemHeight);
            }
            String text = String.valueOf(mDataList.get(i));
            mTextPaint.setTextSize(size);
            // Region names shrink 1px at a time until they fit the padded width or reach the 9sp
            // floor, where a too-long name is drawn anyway.
            if (TYPE_DATA == 2) {
                while (size > mMinTextSize && mTextPaint.measureText(text) > textWidthLimit) {
                    size -= 1f;
                    mTextPaint.setTextSize(size);
                }
            }
            // setColor also resets alpha to the color's opaque alpha, so the fading alpha has to
            // be set after it.
            mTextPaint.setColor(i == middle ? COLOR_SELECTED : COLOR_NORMAL);
            float fade = Math.max(0f, 1f - distance / (mItemHeight * (half + 1)));
            // Opacity falls from 255 at the center to 195 one row away, 136 two rows away, and 76
            // from three rows on.
            mTextPaint.setAlpha((int) (255 * (0.3f + 0.7f * fade)));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent plus descent puts the text's
            // visual middle on the row center.
            canvas.drawText(text, centerX, itemCenterY - (fm.ascent + fm.descent) / 2f, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mSettling = false;
                mLastY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                // Moving the finger down lowers the offset and brings earlier items to the middle;
                // the offset stays between the first and the last item.
                mOffsetY = Math.max(0, Math.min(maxOffset(), (int) (mOffsetY - dy)));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                // A cancelled gesture or a slow release does not fling; velocity is negated
                // because the offset moves against the finger.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocityY) > mMinFlingVelocity) {
                    mScroller.fling(0, mOffsetY, 0, -velocityY, 0, 0, 0, maxOffset());
                }
                // Set in every case, so even without a fling computeScroll snaps to the nearest
                // item.
                mSettling = true;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs the fling or snap animation; once the wheel stops it is snapped onto the nearest item,
     * which becomes the selection.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffsetY = mScroller.getCurrY();
            postInvalidate();
            return;
        }
        if (!mSettling || mDataList.isEmpty()) {
            return;
        }
        // Nearest item, clamped to the list; at offset 200 with 76px rows this is item 3, so a
        // 28px snap follows over 200 ms.
        int position = Math.max(0, Math.min(mDataList.size() - 1, Math.round((float) mOffsetY / mItemHeight)));
        int target = position * mItemHeight;
        if (mOffsetY != target) {
            mScroller.startScroll(0, mOffsetY, 0, target - mOffsetY, 200);
            postInvalidate();
            return;
        }
        // At rest: only a position that differs from the last reported one is passed on.
        mSettling = false;
        if (position != mCurrentPosition) {
            mCurrentPosition = position;
            if (mOnWheelChangeListener != null) {
                mOnWheelChangeListener.onWheelSelected(mDataList.get(position), position);
            }
        }
    }

    private int maxOffset() {
        return Math.max(0, (mDataList.size() - 1) * mItemHeight);
    }
}
