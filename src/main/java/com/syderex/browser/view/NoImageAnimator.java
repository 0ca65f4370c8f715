/*
 * Plays a two-icon overlay animation and then reports completion through AnimationCallback.
 * bindViews must run before either animate method. Both methods animate the overlay in and start
 * animations on the colour and grey icons after a 500 ms offset. They then chain off the colour
 * icon's animation: when it ends, one icon is hidden and the overlay plays its exit animation
 * after 300 ms. When that exit ends, the overlay is hidden and the callback is called. animateOn
 * also reloads the current tab before the callback.
 */
package com.syderex.browser.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syderex.browser.R;
import com.syderex.browser.manager.TabViewManager;

public class NoImageAnimator {
    private Activity activity;
    private ImageView colorLemonIcon;
    private ImageView greyLemonIcon;
    private View noImgLayout;

    /**
     * Called once the overlay's exit animation has ended and the overlay is GONE.
     */
    public interface AnimationCallback {
        public void onAnimationDone();
    }

    /**
     * Only the activity is kept; the views are looked up in bindViews.
     */
    public NoImageAnimator(final Activity activity, View view) {
        this.activity = activity;
    }

    public void bindViews() {
        noImgLayout = activity.findViewById(R.id.noimg_layout);
        colorLemonIcon = activity.findViewById(R.id.noimg_color_lemon);
        greyLemonIcon = activity.findViewById(R.id.noimg_grey_lemon);
    }

    public void animateOff(final AnimationCallback callback) {
        final Animation ShowIn= AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_in);
        // The overlay's entry animation starts at once; only the icon animations carry the 500 ms
        // delay.
        noImgLayout.startAnimation(ShowIn);
        noImgLayout.setVisibility(View.VISIBLE);
        // The previous run left one icon GONE; an animation on a GONE view never ends.
        colorLemonIcon.setVisibility(View.VISIBLE);
        greyLemonIcon.setVisibility(View.VISIBLE);

        final Animation closeColorAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_off_color);
        closeColorAnim.setStartOffset(500);
        colorLemonIcon.startAnimation(closeColorAnim);

        final Animation openGreyAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_grey);
        openGreyAnim.setStartOffset(500);
        greyLemonIcon.startAnimation(openGreyAnim);

        // Only the colour icon's animation drives the chain. The grey icon's animation has no
        // listener, so its end triggers nothing.
        closeColorAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // animateOff ends with the colour icon visible and the grey one GONE; animateOn
                // ends the other way round.
                greyLemonIcon.setVisibility(View.GONE);
                colorLemonIcon.setVisibility(View.VISIBLE);
                final Animation ShowOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_out);
                // The overlay starts leaving only after 500 ms, plus the colour animation's own
                // duration, plus this 300 ms.
                ShowOut.setStartOffset(300);
                noImgLayout.startAnimation(ShowOut);
                ShowOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        noImgLayout.setVisibility(View.GONE);
                        callback.onAnimationDone();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void animateOn(final AnimationCallback callback) {
        final Animation ShowIn= AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_in);
        noImgLayout.startAnimation(ShowIn);
        noImgLayout.setVisibility(View.VISIBLE);
        // The previous run left one icon GONE; an animation on a GONE view never ends.
        colorLemonIcon.setVisibility(View.VISIBLE);
        greyLemonIcon.setVisibility(View.VISIBLE);

        // Same structure as animateOff, except that the colour icon plays noimg_on_color instead
        // of noimg_off_color. The grey icon plays noimg_on_grey in both.
        final Animation closeColorAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_color);
        closeColorAnim.setStartOffset(500);
        colorLemonIcon.startAnimation(closeColorAnim);

        final Animation openGreyAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_grey);
        openGreyAnim.setStartOffset(500);
        greyLemonIcon.startAnimation(openGreyAnim);

        closeColorAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                colorLemonIcon.setVisibility(View.GONE);
                greyLemonIcon.setVisibility(View.VISIBLE);
                final Animation ShowOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_out);
                ShowOut.setStartOffset(300);
                noImgLayout.startAnimation(ShowOut);
                ShowOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        noImgLayout.setVisibility(View.GONE);
                        // The current tab is reloaded after the overlay is gone and before the
                        // callback runs.
                        TabViewManager.getInstance().getCurrentTab().reload();
                        callback.onAnimationDone();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
