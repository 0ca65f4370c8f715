/*
 * Gives all three Animation.AnimationListener callbacks empty bodies, so a subclass overrides only
 * the events it cares about and the rest do nothing.
 */
package com.syderex.browser.utils;

import android.view.animation.Animation;

/**
 * An AnimationListener whose callbacks do nothing; override the ones needed.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
