/*
 * The host view forwards onSizeChanged, draw, touch events and its performClick and
 * performLongClick calls here. A press starts a circle growing from the touch point to the view's
 * diagonal over DURATION ms; a click that arrives while it grows is held in clickPending and
 * reported when the animation ends, after which the circle is cleared.
 */
package com.syderex.browser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Material touch feedback for a view: a circle spreads from the touch point; the click is
 * reported once the circle has filled the view.
 */
public class MaterialBackgroundDetector {
    public interface ClickCallback {
        void onLongClickDetected();

        void onClickDetected();
    }

    private static final int DURATION = 250;
    /**
     * Paint alpha on the 0..255 scale while the circle shows.
     */
    private static final int MAX_ALPHA = 0x30;

    private final View view;
    private final ClickCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;
    /**
     * The view's diagonal, so a circle centred anywhere inside covers the whole view; it stays 0
     * until onSizeChanged runs, and until then nothing is drawn.
     */
    private float maxRadius;
    private int alpha;
    private ValueAnimator animator;
    private boolean clickPending;

    public MaterialBackgroundDetector(Context context, View view, ClickCallback callback, int color) {
        this.view = view;
        this.callback = callback;
        // The color's own alpha is dropped so that only MAX_ALPHA sets transparency, e.g.
        // 0x80FF0000 paints as opaque red before setAlpha.
        paint.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
    }

    public void onSizeChanged(int w, int h) {
        // Example: 300 by 400 pixels gives 500.
        maxRadius = (float) Math.hypot(w, h);
    }

    public void draw(Canvas canvas) {
        if (alpha > 0 && radius > 0) {
            paint.setAlpha(alpha);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    public boolean onTouchEvent(MotionEvent event, boolean handled) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                centerX = event.getX();
                centerY = event.getY();
                spread();
                break;
            case MotionEvent.ACTION_CANCEL:
                fade();
                break;
            default:
                break;
        }
        // Returns the host's own result unchanged; ACTION_UP is not handled here, the circle being
        // cleared by performClick, performLongClick or the animation's end.
        return handled;
    }

    /** Reports the click when the spreading circle ends (at once when none runs). */
    public boolean performClick() {
        if (animator != null && animator.isRunning()) {
            clickPending = true;
        } else {
            callback.onClickDetected();
            fade();
        }
        return true;
    }

    public boolean performLongClick() {
        callback.onLongClickDetected();
        fade();
        return true;
    }

    private void spread() {
        if (animator != null) {
            // Cancelling runs the old animator's end listener, which reports a click still pending
            // from the previous press and clears the circle; only then is clickPending reset.
            animator.cancel();
        }
        clickPending = false;
        alpha = MAX_ALPHA;
        animator = ValueAnimator.ofFloat(0f, maxRadius);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                view.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (clickPending) {
                    clickPending = false;
                    callback.onClickDetected();
                }
                fade();
            }
        });
        animator.start();
    }

    private void fade() {
        alpha = 0;
        radius = 0;
        view.invalidate();
    }
}
