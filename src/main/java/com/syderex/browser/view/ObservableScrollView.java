/*
 * A ScrollView that reports touch-down, every scroll offset change and the moment scrolling comes
 * to rest to one registered ScrollCallbacks. On construction it puts a DurationScroller in place
 * of ScrollView's internal scroller by reflection, so the length of animated scrolls can be
 * scaled. It declines to intercept a drag until the drag has covered more vertical than horizontal
 * distance and at least 8dp vertically. After the finger lifts or the gesture is cancelled, a
 * handler polls the scroll offset until two readings match, then reports that scrolling has
 * settled.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.syderex.browser.utils.DensityUtils;
import com.syderex.browser.utils.DurationScroller;
import com.syderex.browser.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * 监听ScrollView滚动位置.
 */
public class ObservableScrollView extends ScrollView {
    private ScrollCallbacks callbacks;
    private float lastX;
    private float lastY;
    private float verticalDistance;
    private float horizontalDistance;

    private DurationScroller scroller;

    /**
     * Each message carries a scroll offset in what. If the view has not moved since that message
     * was queued, scrolling counts as settled. Otherwise the current offset is queued for another
     * check 20ms later. Example: the finger lifts at 300 while a fling reaches 340, so 340 is
     * re-queued. The next reading is also 340, so onScrollSettled fires.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == getScrollY()) {
                if(callbacks != null) {
                    callbacks.onScrollSettled();
                }
            } else {
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(getScrollY()), 20);
            }
        }
    };

    /**
     * 监听ScrollView滚动状态.
     */
    public interface ScrollCallbacks {
        void onTouchDown();
        void onScrollChanged(int y);
        void onScrollSettled();
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * If the reflection fails, the error is only logged and scroller stays null, and
     * setScrollDurationFactor relies on it being set.
     */
    private void initScroller() {
        try {
            Field mScrollerField = ScrollView.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            scroller = new DurationScroller(getContext());
            mScrollerField.set(this, scroller);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Distances add up the absolute movement on each axis over the whole gesture, so a zig-zag
        // drag is judged by total travel rather than by its last step.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                verticalDistance = horizontalDistance = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                horizontalDistance += Math.abs(x - lastX);
                verticalDistance += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                // Returning false leaves the event with the children. Example: 12px horizontal
                // against 9px vertical returns false, and so does 20px vertical with no horizontal
                // travel when 8dp is 24px on the screen.
                if(horizontalDistance > verticalDistance
                        || verticalDistance < DensityUtils.dpToPx(getContext(), 8f)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(callbacks != null) {
            callbacks.onScrollChanged(t);
        }
    }

    /**
     * Callbacks fire only while one is set. UP or CANCEL starts the settle polling with the offset
     * at lift, and that first check comes 5ms later.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if(callbacks != null) {
                        callbacks.onTouchDown();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if(callbacks != null) {
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(getScrollY()), 5);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Works only after initScroller has installed the DurationScroller.
     */
    public void setScrollDurationFactor(double factor) {
        scroller.setDurationFactor(factor);
    }

    public void setCallbacks(ScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
