/*
 * An image button that the user can drag around. Moving a finger repositions it through its
 * RelativeLayout margins, centred on the finger and held within AppConfig's screen size. A touch
 * that ends less than 10 px from where it went down on both axes counts as a click. The click
 * listener is kept in a field by the overridden setOnClickListener(), and onTouchEvent() consumes
 * every event without calling super.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.syderex.browser.config.AppConfig;
import com.syderex.browser.utils.LogUtils;

public class FullScreenButton extends ImageButton {
    /**
     * Latest finger position in screen coordinates; the down values below are kept for the click
     * test.
     */
    private float rawX;
    private float rawY;

    private float downRawX;
    private float downRawY;

    /**
     * Read on the first touch with a zero width; a touch before layout sees 0, so the size is read
     * again on the next touch.
     */
    private float viewWidth;
    private float viewHeight;

    private View.OnClickListener clickListener;

    private boolean pressed;


    public FullScreenButton(Context context) {
        this(context, null);
    }

    public FullScreenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void notifyClick() {
        LogUtils.debug("", "doBtnClick!!!!!!!!");
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    private void updateLayoutPosition() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        // Centres the button under the finger. With width 100, rawX 30 gives left -20, clamped to
        // 0; with screen width 1080, rawX 1060 gives 1110 > 1080, so left becomes 980.
        int left = (int) (rawX - (viewWidth / 2));
        int top = (int) (rawY - (viewHeight / 2));
        if (left < 0) {
            left = 0;
        } else if ((rawX + (viewWidth / 2)) > AppConfig.screenWidth) {
            left = (int) (AppConfig.screenWidth - viewWidth);
        }
        if (top < 0) {
            top = 0;
        } else if ((rawY + (viewHeight / 2)) > AppConfig.screenHeight) {
            top = (int) (AppConfig.screenHeight - viewHeight);
        }
        lp.leftMargin = left;
        lp.topMargin = top;
        setLayoutParams(lp);
    }

    private void updatePressed() {
        setPressed(pressed);
    }

    /**
     * Sets margins directly, with no clamping to the screen.
     */
    public void setPosition(int left, int top) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        setLayoutParams(lp);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                rawX = event.getRawX();
                rawY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                updateLayoutPosition();
                break;

            case MotionEvent.ACTION_UP:
                pressed = false;
                // Compares against the last DOWN or MOVE position, not the UP event's own
                // coordinates; a 9 px drift is still a click, 10 px is not.
                if(Math.abs(downRawX - rawX) < 10
                        && Math.abs(downRawY - rawY) < 10) {
                    notifyClick();
                }
                break;
            default:
                break;
        }
        updatePressed();
        // Returning true keeps MOVE and UP events coming to this view.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Not passed to super, so the click is delivered only through notifyClick().
        clickListener = l;
    }
}
