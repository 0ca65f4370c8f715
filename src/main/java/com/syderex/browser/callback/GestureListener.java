package com.syderex.browser.callback;

/**
 * Swipe-navigation callbacks: where the touch went down and up, how far it has swiped back or
 * forward, and the end of a gesture.
 */
public interface GestureListener {
    void onGestureEnd();

    void onSwipeBack(float distance);
    void onSwipeForward(float distance);

    void onTouchDown(float x, float y);
    void onTouchUp(float x, float y);
}
