/*
 * A pager that turns to the next page every four seconds through a Handler loop and pauses while
 * the user touches it. startSkip schedules the first turn, and each delayed message moves one page
 * on and schedules the following one. The touch listener cancels pending messages on press and
 * reschedules on release after two seconds. Nothing is scheduled unless the adapter has more than
 * one page, and detaching from the window stops the loop.
 */
package com.lormerel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AutoSkipViewPager extends ChildViewPager {
    //时间的设置
    private final int NORMAL_SKIP_TIME = 4 * 1000;
    private final int FAST_SKIP_TIME = 2 * 1000;
    
    //消息的指定
    private final int MESSAGE_CODE_NORMAL_SKIP_IMAGE = 123;
    private final int MESSAGE_CODE_FAST_SKIP_IMAGE = 124;
    
    @SuppressLint("HandlerLeak")
	private Handler mSkipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_CODE_FAST_SKIP_IMAGE) {
                skipFast();
            } else {
                next();
                skipNormal();
            }
        }
    };

    public AutoSkipViewPager(Context context) {
        super(context);
        setUserTouchListener();
    }

    public AutoSkipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUserTouchListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSkip();
        super.onDetachedFromWindow();
    }

    /**
     * @description 监听用户触碰行为
     * @param
     */
    public void setUserTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (isCanSkip()) {
                    if (action == MotionEvent.ACTION_UP) {
                        skipFast();
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        removeSkipMessage();
                    }
                }
                return false;
            }
        });
    }
    /**
     * Call this after an adapter with at least two pages has been set; otherwise nothing is
     * scheduled.
     */
    public void startSkip() {
        if (isCanSkip()) {
            skipNormal();
        }
    }
    /**
     * <p>说明:该Adapter元素不大于1不让跳转</p>
     * @param
     */
    private boolean isCanSkip() {
        boolean result = true;
        try {
            // With no adapter set, the call throws inside the try and the pager is treated as not
            // skippable.
            if (getAdapter().getCount() > 1) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public void stopSkip() {
        removeSkipMessage();
    }

    private void skipNormal() {
        // Pending messages are removed first, so repeated calls never stack timers or speed up the
        // cycle.
        removeSkipMessage();
        mSkipHandler.sendEmptyMessageDelayed(MESSAGE_CODE_NORMAL_SKIP_IMAGE, NORMAL_SKIP_TIME);
    }

    private void skipFast() {
        removeSkipMessage();
        // Posts the same message code as skipNormal with the two-second delay, so once it fires
        // the cycle returns to four seconds.
        mSkipHandler.sendEmptyMessageDelayed(MESSAGE_CODE_NORMAL_SKIP_IMAGE, FAST_SKIP_TIME);
    }

    private void removeSkipMessage() {
        // Passing null as the object removes every message with that code.
        mSkipHandler.removeMessages(MESSAGE_CODE_NORMAL_SKIP_IMAGE, null);
        mSkipHandler.removeMessages(MESSAGE_CODE_FAST_SKIP_IMAGE, null);
    }

    /**
     * @description 至此图片的下一页
     * @param
     */
    public void next() {
        int index = getCurrentItem() + 1;
        // Wraps to the first page after the last one. With 3 pages, moving from index 2 gives 3,
        // which equals the count, so the index is reset to 0.
        if (index == getAdapter().getCount()) {
            index = 0;
        }
        setCurrentItem(index, true);
    }

}
