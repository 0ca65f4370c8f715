/*
 * Each startAnimation call reads the view's current width or height and runs a ValueAnimator to
 * the matching target, writing every frame's value into the view's layout params so the layout
 * follows. Only the target for the chosen TYPE is used.
 */
package com.syderex.browser.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Animates a view's width (TYPE.horizontal) or height (TYPE.vertical) from its current size to
 * a target size.
 */
public class StretchAnimation {
    public enum TYPE {
        horizontal, vertical
    }

    private final int targetWidth;
    private final int targetHeight;
    private final TYPE type;
    private final int duration;
    /**
     * Optional; when null the animator keeps its default interpolator.
     */
    private Interpolator interpolator;

    public StretchAnimation(int targetWidth, int targetHeight, TYPE type, int duration) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.type = type;
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void startAnimation(final View view) {
        final boolean horizontal = type == TYPE.horizontal;
        // Read at start time, so a view not laid out yet starts from 0, e.g. height 0 growing to a
        // target of 300 over duration ms.
        int from = horizontal ? view.getWidth() : view.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(from, horizontal ? targetWidth : targetHeight);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (horizontal) {
                    lp.width = (Integer) animation.getAnimatedValue();
                } else {
                    lp.height = (Integer) animation.getAnimatedValue();
                }
                // Reassigning the params is what makes the view lay out again with the new size;
                // the view must already have layout params.
                view.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}
