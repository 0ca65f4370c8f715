/*
 * Shows and resolves the back and forward swipe arrows over the browser page. A gesture source
 * calls onTouchDown to record the start x, then onSwipeBack or onSwipeForward while the finger
 * moves to slide one arrow in with it, then onTouchUp, which judges the release by the configured
 * sliding mode, either from a screen edge or by travel distance. On release an arrow either
 * animates back out of sight or animates across. When it goes across, once the animation ends the
 * current tab goes back or forward, the one-time bottom tip may appear, the keyboard is hidden and
 * ConfigManager is notified. onGestureEnd resets both arrows after a delay.
 */
package com.syderex.browser.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.callback.GestureListener;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.constants.BrowserConstants;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.setting.SettingActivity;

public class SwipeNavigator implements GestureListener, View.OnClickListener {
    private Activity activity;
    private ImageView backArrow;
    private ImageView forwardArrow;
    /**
     * Touch-down x of the current gesture. Both release handlers compare against it, so
     * onTouchDown has to precede onTouchUp.
     */
    private float startX;
    /**
     * Base animation time in milliseconds, scaled in each release animation by the finger's
     * position.
     */
    private static final int ANIMATION_DURATION = 400;

    /**
     * The tip views stay null until initBottomTip builds them on the first navigation that shows
     * the tip.
     */
    private View tipView;
    private TextView tipText;
    private TextView tipSettingText;
    private View tipCloseView;
    private RelativeLayout bottomTipLayout;

    /**
     * The activity's layout must already hold these view ids, since the arrows are used at once
     * and a missing one would fail on setVisibility.
     */
    public SwipeNavigator(final Activity activity) {
        this.activity = activity;
        backArrow = activity.findViewById(R.id.iv_arrow_back);
        forwardArrow = activity.findViewById(R.id.iv_arrow_forward);
        backArrow.setVisibility(View.GONE);
        forwardArrow.setVisibility(View.GONE);
        bottomTipLayout = activity.findViewById(R.id.rl_bottom_tip);
        // 测量前向箭头和返回箭头视图的大小
        measureView(backArrow);
        measureView(forwardArrow);
        // 设置初始位置
        backArrow.setTranslationX(-backArrow.getMeasuredWidth());
        // The forward arrow parks a screen width plus its own width to the right, so
        // onSwipeForward's screenWidth - distance slides it in from that side.
        forwardArrow.setTranslationX(AppConfig.screenWidth + forwardArrow.getMeasuredWidth());
    }

    /**
     * 处理从屏幕边缘开始的滑动手势
     * @param x 手指抬起时的坐标
     */
    private void handleEdgeSwipe(float x) {
        // Mode 1: only gestures that started within edgeZone of a screen edge count. startX is the
        // value last recorded by onTouchDown.
        if (startX < AppConfig.edgeZone) {
            // 从左边缘开始滑动
            if (!backArrow.isShown()) {
                return;
            }
            // The release x itself, not the travel, is compared with swipeThreshold. With
            // threshold 200, a left-edge swipe released at 150 hides the arrow and one released at
            // 260 goes back. Gestures that start outside both edge zones are ignored in this mode.
            if (x < AppConfig.swipeThreshold) {
                // 滑动的距离不足以触发后退操作，恢复箭头
                hideBackArrow(x);
            } else {
                // 滑动的距离足以触发后退操作，恢复箭头并后退
                navigateBack(x);
                // The event is recorded at release, before the animation ends and the tab actually
                // moves.
                trackSwipeEvent("a51");
            }
        } else if (AppConfig.screenWidth - startX < AppConfig.edgeZone) {
            // 从右边缘开始向左滑动
            if (!forwardArrow.isShown()) {
                return;
            }
            // This is the distance from the right edge. With screenWidth 1080 and threshold 200, a
            // release at 900 leaves 180 and hides the arrow, while one at 700 leaves 380 and goes
            // forward.
            if (AppConfig.screenWidth - x < AppConfig.swipeThreshold) {
                // 滑动的距离不足以触发前进操作，恢复箭头
                hideForwardArrow(x);
            } else {
                // 滑动的距离足以触发前进操作，恢复箭头并前进
                navigateForward(x);
                trackSwipeEvent("a50");
            }
        }
    }

    /**
     * 按滑动距离处理已显示箭头的滑动手势
     * @param x 手指抬起时的坐标
     */
    private void handleDistanceSwipe(float x) {
        // Mode 2 measures travel relative to startX, and the direction must match: rightward for
        // back, leftward for forward. Only one arrow is expected to be shown, because onSwipeBack
        // and onSwipeForward each refuse while the other arrow is visible.
        if (backArrow.isShown()) {
            // Example with threshold 200 and start 100: a release at 350 travels 250 and goes
            // back. A release at 250, or any leftward release, hides the arrow.
            if (x > startX && x - startX > AppConfig.swipeThreshold) {
                // 滑动的距离足以触发后退操作，恢复箭头并后退
                navigateBack(x);
                trackSwipeEvent("a53");
            } else {
                // 滑动的距离不足以触发后退操作，恢复箭头
                hideBackArrow(x);
            }
        } else if (forwardArrow.isShown()) {
            if (x < startX && startX - x > AppConfig.swipeThreshold) {
                // 滑动的距离足以触发前进操作，恢复箭头并前进
                navigateForward(x);
                trackSwipeEvent("a52");
            } else {
                // 滑动的距离不足以触发前进操作，恢复箭头
                hideForwardArrow(x);
            }
        }
    }

    /**
     * Any view attached to the window can supply the token; the back arrow is used here.
     */
    private void hideKeyboard() {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(backArrow.getWindowToken(), 0);
    }

    /**
     * Guarded by AppConfig.tipShown, which is set after the tip is added, so later navigations
     * skip the tip while that flag stays true.
     */
    private void showBottomTipOnce() {
        if (!AppConfig.tipShown) {
            ConfigManager.getInstance().markSlideGuideShown();
            initBottomTip();
            AppConfig.tipShown = true;
        }
    }

    /**
     * 隐藏后退箭头
     * @param x 手指抬起时的坐标
     */
    private void hideBackArrow(float x) {
        // Scales with x against the arrow's width: x 30 with a 60 px arrow gives 200 ms. A result
        // of zero or less becomes 100 ms.
        long duration = (long) (x * ANIMATION_DURATION / backArrow.getMeasuredWidth());
        duration = duration <= 0 ? 100 : duration;
        // setListener on the view's shared animator replaces whatever listener an earlier
        // animation of this arrow had set.
        backArrow.animate().translationX(-backArrow.getMeasuredWidth()).setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 动画结束后，恢复箭头的位置和可见性
                        backArrow.setTranslationX(-backArrow.getMeasuredWidth());
                        backArrow.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 进行后退操作
     * @param x 手指抬起时的坐标
     */
    private void navigateBack(float x) {
        // Scales with the distance still left to the right edge: screenWidth 1080 and x 540 give
        // 200 ms.
        long duration = (long) ((AppConfig.screenWidth - x) * ANIMATION_DURATION / AppConfig.screenWidth);
        duration = duration <= 0 ? 100 : duration;
        // The arrow moves right by its own width from its layout position before the end listener
        // parks it off-screen again.
        backArrow.animate().translationX(backArrow.getMeasuredWidth()).setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 动画结束后，恢复箭头的位置和可见性，并执行后退操作
                        backArrow.setTranslationX(-backArrow.getMeasuredWidth());
                        backArrow.setVisibility(View.GONE);
                        // goBack runs only when the animation ends, after the arrow has been reset
                        // and hidden.
                        TabViewManager.getInstance().goBack();
                        showBottomTipOnce();
                        hideKeyboard();
                        ConfigManager.getInstance().notifyAdToast(false);
                        ConfigManager.getInstance().notifyGuideShown();
                    }
                });
    }

    /**
     * 测量视图的大小
     * @param view 要测量的视图
     */
    private void measureView(View view) {
        // Without layout params, a match-parent width and a wrap-content height are assumed for
        // measuring.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Against a zero-size unspecified parent, a fixed width becomes an exact spec and the
        // other cases leave the width unconstrained. The height is exact only when it is positive.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height = p.height;
        int childHeightSpec;
        if (height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, childHeightSpec);
    }

    private void hideForwardArrow(float x) {
        // Shorter when released near the right edge: x 810 of 1080 gives 100 ms.
        long duration = (long) ((AppConfig.screenWidth - x) * ANIMATION_DURATION / AppConfig.screenWidth);
        duration = duration <= 0 ? 100 : duration;
        forwardArrow.animate().translationX(AppConfig.screenWidth + forwardArrow.getMeasuredWidth()).setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        forwardArrow.setTranslationX(AppConfig.screenWidth);
                        forwardArrow.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 进行前进操作
     *
     * @param x 手指抬起时的坐标
     */
    private void navigateForward(float x) {
        // Scales with x, the distance from the left edge: x 540 of 1080 gives 200 ms.
        long duration = (long) (x * ANIMATION_DURATION / AppConfig.screenWidth);
        duration = duration <= 0 ? 100 : duration;
        forwardArrow.animate().translationX(-forwardArrow.getMeasuredWidth()).setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 动画结束后，恢复箭头的位置和可见性，并执行前进操作
                        forwardArrow.setTranslationX(AppConfig.screenWidth);
                        forwardArrow.setVisibility(View.GONE);
                        TabViewManager.getInstance().goForward();
                        showBottomTipOnce();
                        hideKeyboard();
                        ConfigManager.getInstance().notifyAdToast(false);
                        ConfigManager.getInstance().notifyGuideShown();
                    }
                });
    }


    /**
     * 跟踪滑动事件的统计效果
     *
     * @param eventName 事件名称
     */
    private void trackSwipeEvent(String eventName) {
        StatisticsHelper.onEvent(eventName);
    }

    /**
     * The view is inflated without a parent, so its layout params are set explicitly before it
     * joins bottomTipLayout. Both buttons route to onClick.
     */
    private void initBottomTip() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tipView = LayoutInflater.from(activity).inflate(R.layout.view_bottom_tip, null);
        tipView.setLayoutParams(param);
        tipText = tipView.findViewById(R.id.tv_bottom_tip);
        tipSettingText = tipView.findViewById(R.id.tv_bottom_tip_setting);
        tipCloseView = tipView.findViewById(R.id.tv_bottom_tip_close);
        tipSettingText.setOnClickListener(this);
        tipCloseView.setOnClickListener(this);
        bottomTipLayout.addView(tipView);
        bottomTipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGestureEnd() {
        // 600 ms later both arrows are hidden and moved back off-screen, whatever the release
        // handlers did.
        ThreadManager.runDelayed(new Runnable() {
            @Override
            public void run() {
                forwardArrow.setTranslationX(AppConfig.screenWidth);
                forwardArrow.setVisibility(View.GONE);
                backArrow.setTranslationX(-backArrow.getMeasuredWidth());
                backArrow.setVisibility(View.GONE);
            }
        }, 600L);
    }

    @Override
    public void onSwipeBack(float distance) {
        // The back arrow trails the finger. For example, distance = 20 with a 60 px arrow leaves
        // translation -40, with 20 px visible.
        if (!forwardArrow.isShown()) {
            // Ignored while the forward arrow is visible, so at most one arrow shows per gesture.
            backArrow.setVisibility(View.VISIBLE);
            backArrow.setTranslationX(-backArrow.getMeasuredWidth() + distance);
        }
    }

    @Override
    public void onSwipeForward(float distance) {
        if (!backArrow.isShown()) {
            forwardArrow.setVisibility(View.VISIBLE);
            // The forward arrow enters from the right by distance pixels.
            forwardArrow.setTranslationX(AppConfig.screenWidth - distance);
        }
    }

    @Override
    public void onTouchDown(float x, float y) {
        // The touch-down position is kept as the gesture's start for the release handlers.
        startX = x;
    }

    @Override
    public void onTouchUp(float x, float y) {
        // A mode value other than the two handled ones skips release handling, leaving any shown
        // arrows for onGestureEnd to reset.
        int slidingBackForward = ConfigManager.getInstance().getSlidingBackForward();
        if (slidingBackForward == BrowserConstants.SLIDING_MODE_EDGE) {
            handleEdgeSwipe(x);
        } else if (slidingBackForward == BrowserConstants.SLIDING_MODE_ALL) {
            handleDistanceSwipe(x);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons remove the tip and hide its container. The settings button also opens
        // SettingActivity with a custom action string and the slide transition.
        switch (v.getId()) {
            case R.id.tv_bottom_tip_close:
                bottomTipLayout.removeView(tipView);
                bottomTipLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_bottom_tip_setting:
                bottomTipLayout.removeView(tipView);
                bottomTipLayout.setVisibility(View.GONE);
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.setAction("com.syderex.browser.ACTION_EMPHASIZE_SLIDING");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
        }
    }
}
