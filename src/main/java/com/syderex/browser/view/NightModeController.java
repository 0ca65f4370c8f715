/*
 * Plays an overlay animation for switching between day and night modes and tells a callback when
 * the switch can happen. bindViews must run after the layout is set and before either switch
 * method, since both use the views it looks up. Each switch shows the overlay and both icons. It
 * runs an entering animation on one icon and a leaving one on the other. When the entering
 * animation ends, that icon and the overlay are hidden, onModeSwitched is called, and then
 * onModeSwitchDone is posted.
 */
package com.syderex.browser.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syderex.browser.R;
import com.syderex.browser.manager.ThreadManager;

public class NightModeController {
    private Activity activity;
    private ImageView dayModeIcon;
    private ImageView nightModeIcon;
    private View nightModeLayout;

    /**
     * onModeSwitched runs directly when the entering animation ends. onModeSwitchDone follows
     * through ThreadManager with zero delay rather than inline.
     */
    public interface NightModeCallback {
        public void onModeSwitched();
        public void onModeSwitchDone();
    }

    /**
     * Only the activity is kept; views are resolved later in bindViews.
     */
    public NightModeController(final Activity activity, View view) {
        this.activity = activity;
    }

    public void bindViews() {
        nightModeLayout = activity.findViewById(R.id.night_mode_layout);
        dayModeIcon = activity.findViewById(R.id.iv_day_mode);
        nightModeIcon = activity.findViewById(R.id.iv_night_mode);
    }

    public void switchToNight(final NightModeCallback callback) {
        // Animations are loaded fresh on every call, so listeners from an earlier switch are not
        // carried into this one.
        final Animation NightModeIn= AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.night_mode_in);
        final Animation NightModeOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.night_mode_out);
        nightModeLayout.setVisibility(View.VISIBLE);
        dayModeIcon.setVisibility(View.VISIBLE);
        nightModeIcon.setVisibility(View.VISIBLE);
        // Stops whatever an earlier switch left running before the new animations start.
        dayModeIcon.clearAnimation();
        nightModeIcon.clearAnimation();
        // For night, the day icon plays night_mode_in and the night icon plays night_mode_out;
        // switchToDay swaps these.
        dayModeIcon.startAnimation(NightModeIn);
        nightModeIcon.startAnimation(NightModeOut);
        // Listeners are attached after startAnimation, which only schedules the animation to begin
        // on the next drawn frame, so they still receive its end.
        NightModeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dayModeIcon.setVisibility(View.GONE);
                nightModeLayout.setVisibility(View.GONE);
                callback.onModeSwitched();
                ThreadManager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onModeSwitchDone();
                    }
                }, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The leaving animation only hides its own icon; the callbacks never wait for it.
        NightModeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nightModeIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void switchToDay(final NightModeCallback callback) {
        final Animation NightModeIn = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.night_mode_in);
        final Animation NightModeOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.night_mode_out);
        nightModeLayout.setVisibility(View.VISIBLE);
        dayModeIcon.setVisibility(View.VISIBLE);
        nightModeIcon.setVisibility(View.VISIBLE);
        dayModeIcon.clearAnimation();
        nightModeIcon.clearAnimation();
        // This mirrors switchToNight: here the night icon's entering animation drives the
        // callbacks, and the day icon is hidden when its leaving animation ends.
        dayModeIcon.startAnimation(NightModeOut);
        nightModeIcon.startAnimation(NightModeIn);
        NightModeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nightModeIcon.setVisibility(View.GONE);
                nightModeLayout.setVisibility(View.GONE);
                callback.onModeSwitched();
                ThreadManager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onModeSwitchDone();
                    }
                }, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        NightModeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dayModeIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
