package com.syderex.browser.callback;

/**
 * Gesture callbacks: scale factors, scroll and fling values, and the end of a gesture.
 */
public interface GestureListener {
    void onGestureEnd();

    void onScaleStart(float scale);
    void onScale(float scale);

    void onScroll(float x, float y);
    void onFling(float x, float y);
}
