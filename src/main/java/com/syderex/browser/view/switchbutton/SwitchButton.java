/*
 * A switch drawn entirely in onDraw. The track color follows isChecked(), and the thumb's x comes
 * from the float position. setChecked jumps position to 0 or 1 at once. setCheckedAnimated runs a
 * ValueAnimator that moves position and redraws on each update. Both first cancel any running
 * animator, so only one animation writes position at a time.
 */
package com.syderex.browser.view.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.syderex.browser.R;

/**
 * An on/off switch: a rounded track with a round thumb, which can slide to the new state.
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /** Thumb position: 0 is off (left), 1 is on (right). */
    private float position;
    /**
     * Held so that a later call can cancel a running slide before starting another or jumping.
     */
    private ValueAnimator animator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The default check drawable and background are removed so that only the track and thumb
        // drawn in onDraw show.
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    public void setChecked(boolean checked) {
        // Without this cancel, a slide still running would keep overwriting the position set
        // below.
        if (animator != null) {
            animator.cancel();
        }
        super.setChecked(checked);
        position = checked ? 1f : 0f;
        invalidate();
    }

    /** Slides the thumb to the new state, then sets it. */
    public void setCheckedAnimated(final boolean checked) {
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from the current position, not from 0 or 1. An interrupted slide
        // therefore continues from where the thumb is, for example from 0.4 back to 0.
        animator = ValueAnimator.ofFloat(position, checked ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        // The checked state changes at once while the thumb still slides, so onDraw switches the
        // track color at the start of the animation.
        super.setChecked(checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 by 28dp. resolveSize keeps an exact size given by the parent and
        // shrinks the default to an at-most limit.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        track.set(0, 0, w, h);
        paint.setColor(getResources().getColor(isChecked() ? R.color.switch_track_on : R.color.switch_track_off));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(getResources().getColor(R.color.white));
        // The thumb center moves from radius to w - radius. At density 2 the view is 96 by 56, so
        // radius is 28. A position of 0.5 gives cx = 28 + 0.5 × 40 = 48.
        float cx = radius + position * (w - 2 * radius);
        // The thumb is inset 3dp from the track edge. With the numbers above its radius is 28 - 6
        // = 22 pixels.
        canvas.drawCircle(cx, radius, radius - 3 * getResources().getDisplayMetrics().density, paint);
    }
}
