/*
 * Switches three child views of a LinearLayout between three integer states by rewriting each
 * child's width and weight, then optionally running a stretch animation on the view that should
 * grow. attachViews stores the activity and views and measures the screen, so it must run before
 * show or animateTo. animateTo posts its work to the UI thread, records the new state and rebuilds
 * the shared stretchAnimation field before showPanel uses it. show lays out the stored state at
 * once with no animation.
 */
package com.syderex.browser.impl;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.syderex.browser.callback.MenuController;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.DensityUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.view.StretchAnimation;

/**
 * 大屏手机三联屏切换动画.
 *
 */
public class BigScreenPanelController implements MenuController {

    private static final int PANEL_WIDTH_DP = 280;
    private static final String TAG = "BigScreenAnimation";

    /** 当前状态：0为中间屏，1为左屏，2为右屏 */
    private int state = 0;
    /**
     * Rebuilt on each state change by createStretchAnimation; if construction throws it keeps its
     * previous value, or stays null on the first change.
     */
    private StretchAnimation stretchAnimation;
    private Activity activity;

    /**
     * Screen width minus PANEL_WIDTH_DP in pixels; for example 1080 px with dip2px returning 840
     * gives 240 px for the opened side view.
     */
    private int sidePanelWidth;
    private int screenWidth;
    private View leftView;
    private View middleView;
    private View rightView;

    /**
     * Width is replaced only when changeWeight is true, but weight is always written; the view
     * must already hold LinearLayout.LayoutParams or the cast throws.
     */
    private void applyLayoutParams(View view, boolean changeWeight, int width, float weight) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (changeWeight) {
            layoutParams.width = width;
        }
        layoutParams.weight = weight;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Any exception from the animation, including one from a null stretchAnimation, is logged and
     * swallowed, so the state change keeps the layout already applied.
     */
    private void animateStretch(View view) {
        try {
            stretchAnimation.startAnimation(view);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * 设置屏的宽度和weight.
     *
     * @param view
     *            需要显示的屏
     * @param visibleWidth
     *            需要显示的宽度
     * @param weight
     *            weight值
     */
    private void setPanelWidth(View view, int visibleWidth, int weight) {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.weight = weight;
        layoutParams.width = visibleWidth;
        view.setLayoutParams(layoutParams);

    }
    /**
     * 把对应的屏显示.
     */
    private void showPanel(View view, int visibleWidth, int visibleHeight, boolean animate) {

        // Animates only when asked and the view is on screen; otherwise the view jumps straight to
        // visibleWidth with weight 0.
        if (view.isShown() && animate) {
            animateStretch(view);
        } else {
            setPanelWidth(view, visibleWidth, 0);
        }
    }

    /**
     * 创建对应的伸展动画.
     *
     */
    private void createStretchAnimation(int visibleWidth, int visibleHeight, boolean hasInterpolator) {
        try {
            // Opening a side view uses the long duration with an OvershootInterpolator of tension
            // 1.0, so it slightly passes its target and settles; returning to the middle uses the
            // short duration with no interpolator set here.
            if (hasInterpolator) {
                stretchAnimation = new StretchAnimation(visibleWidth, visibleHeight, StretchAnimation.TYPE.horizontal, ANIM_DURATION_LONG);
                stretchAnimation.setInterpolator(new OvershootInterpolator(1.0F));
            } else {
                stretchAnimation = new StretchAnimation(visibleWidth, visibleHeight, StretchAnimation.TYPE.horizontal, ANIM_DURATION_SHORT);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    /**
     * Reads the display width in pixels; show calls it again so it lays out with the width current
     * at that moment.
     */
    private void measureScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        int panelWidth = DensityUtils.dip2px(activity, PANEL_WIDTH_DP);
        sidePanelWidth = screenWidth - panelWidth;
    }

    /**
     * 自动将当前状态设置为中间屏幕，即中间屏显示、左右屏幕隐藏.
     */
    private void layoutMiddleFromLeft() {
        // Used when leaving state 1, where rightView was opened: the middle view is pinned to its
        // current pixel width and rightView takes weight 1 with zero width while the middle view
        // grows to screenWidth.
        applyLayoutParams(leftView, true, 0, 0);
        applyLayoutParams(rightView, true, 0, 1);
        applyLayoutParams(middleView, true, middleView.getWidth(), 0);
    }
    /**
     * Both side views drop to zero width and weight and the middle view takes weight 1 with its
     * width untouched; animateTo then widens rightView for state 1, and layoutRightState precedes
     * widening leftView for state 2.
     */
    private void layoutLeftState() {
        applyLayoutParams(leftView, true, 0, 0);
        applyLayoutParams(rightView, true, 0, 0);
        applyLayoutParams(middleView, false, 0, 1);
    }

    private void layoutRightState() {
        applyLayoutParams(leftView, true, 0, 0);
        applyLayoutParams(rightView, true, 0, 0);
        applyLayoutParams(middleView, false, 0, 1);
    }

    /**
     * Used when leaving state 2: leftView keeps its width and takes weight 1, and the middle view
     * is pinned to its current width.
     */
    private void layoutMiddleFromRight() {
        applyLayoutParams(leftView, false, 0, 1);
        applyLayoutParams(rightView, true, 0, 0);
        applyLayoutParams(middleView, true, middleView.getWidth(), 0);
    }

    /**
     * State 2 gives leftView sidePanelWidth, state 1 gives rightView sidePanelWidth, each with the
     * middle view on weight 1; state 0 gives the middle view the full screen width and both sides
     * zero.
     */
    @Override
    public void show() {
        measureScreen();
        if (state == 2) {
            applyLayoutParams(leftView, true, sidePanelWidth, 0);
            applyLayoutParams(middleView, false, 0, 1);
            applyLayoutParams(rightView, true, 0, 0);
        } else if (state == 1) {
            applyLayoutParams(leftView, true, 0, 0);
            applyLayoutParams(middleView, false, 0, 1);
            applyLayoutParams(rightView, true, sidePanelWidth, 0);
        } else if (state == 0) {
            applyLayoutParams(leftView, true, 0, 0);
            applyLayoutParams(middleView, true, screenWidth, 0);
            applyLayoutParams(rightView, true, 0, 0);
        }
    }


    @Override
    public void setState(int state) {
        animateTo(state, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void attachViews(Activity activity, View leftPanel, View mainPanel, View rightPanel) {
        this.activity = activity;
        this.leftView = leftPanel;
        this.middleView = mainPanel;
        this.rightView = rightPanel;

        measureScreen();
    }

    /**
     * A request for the state already held, or for a value other than 0, 1 or 2, changes nothing.
     */
    @Override
    public void animateTo(final int state, final boolean animate) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 1:
                        if (BigScreenPanelController.this.state != 1) {
                            BigScreenPanelController.this.state = 1;
                            createStretchAnimation(sidePanelWidth, 0, true);
                            layoutLeftState();
                            showPanel(rightView, sidePanelWidth, 0, animate);
                            LogUtils.d(TAG, "STATE_LEFT");
                        }
                        break;
                    case 2:
                        if (BigScreenPanelController.this.state != 2) {
                            BigScreenPanelController.this.state = 2;
                            createStretchAnimation(sidePanelWidth, 0, true);
                            layoutRightState();
                            showPanel(leftView, sidePanelWidth, 0, animate);
                            LogUtils.d(TAG, "STATE_RIGHT");
                        }
                        break;
                    case 0:
                        if (BigScreenPanelController.this.state != 0) {
                            // The previous state must be read before it is overwritten below,
                            // since it picks which side view takes weight 1; here anything but 2
                            // can only be 1.
                            if (BigScreenPanelController.this.state == 2) {
                                layoutMiddleFromRight();
                            } else {
                                layoutMiddleFromLeft();
                            }

                            BigScreenPanelController.this.state = 0;
                            createStretchAnimation(screenWidth, 0, false);
                            showPanel(middleView, screenWidth, 0, animate);
                            LogUtils.d(TAG, "STATE_MIDDLE");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getState() {
        return state;
    }

}
