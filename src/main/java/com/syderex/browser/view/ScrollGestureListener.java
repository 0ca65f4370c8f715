/*
 * Turns the first scroll of a gesture into a one-step change of the toolbar position stored in
 * ConfigManager, based on the state the MenuController reports; the other overridden gesture
 * callbacks only call the default. The scrolled flag blocks further changes until
 * setScrolled(false) is called.
 */
package com.syderex.browser.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.syderex.browser.callback.MenuController;
import com.syderex.browser.manager.ConfigManager;

public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

    private boolean scrolled;
    private MenuController stateSource;

    public ScrollGestureListener(MenuController stateSource) {
        this.stateSource = stateSource;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return super.onDoubleTapEvent(e);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Only the sign of distanceX counts, and exactly 0 counts as rightward. Leftward moves
        // state 0 to 1 and 2 to 0; rightward moves 0 to 2 and 1 to 0. Other combinations change
        // nothing but still set scrolled. Example: state 2 with distanceX 5 stores position 0.
        if(!scrolled){
            if (distanceX > 0) {//向左滑动
                if(stateSource.getState() == 0){
                    ConfigManager.getInstance().setToolbarPosition(1);
                }else if(stateSource.getState() == 2){
                    ConfigManager.getInstance().setToolbarPosition(0);
                }
            }else { //向右滑动
                if(stateSource.getState() == 0){
                    ConfigManager.getInstance().setToolbarPosition(2);
                }else if(stateSource.getState() == 1){
                    ConfigManager.getInstance().setToolbarPosition(0);
                }
            }

            scrolled = true;
        }

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        super.onShowPress(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }
}
