/*
 * An OverScroller for views whose smooth scrolls should run slower or faster; set the factor
 * before the scroll starts.
 */
package com.syderex.browser.utils;

import android.content.Context;
import android.widget.OverScroller;

/**
 * A scroller whose smooth scrolls last durationFactor times as long.
 */
public class DurationScroller extends OverScroller {
    private double durationFactor = 1.0;

    public DurationScroller(Context context) {
        super(context);
    }

    public void setDurationFactor(double factor) {
        durationFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Only this startScroll is scaled, and fling is untouched. The cast truncates: 250 ms at
        // factor 2 gives 500, and at 0.5 gives 125.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }
}
