/*
 * A text label that counts whole seconds down from a shared duration to zero and can draw a
 * rounded background under its text. start() builds a ValueAnimator on first use that runs from
 * duration to 0 over duration seconds. On each change of the integer value it sets the text to the
 * number followed by skipText, and at zero it sets skipText without its first character and calls
 * the finish listener. stop(), which also runs on detach, cancels and discards the animator, so
 * the next start() builds a new one. duration is static, so setDuration() on one instance changes
 * the next start of every instance.
 */
package com.syderex.browser.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

public class CountdownView extends AppCompatTextView {
    /**
     * CLEAR draws nothing and leaves the view's background as set; LINE and FILL remove the
     * background resource and paint a rounded rectangle in bgColor.
     */
    public enum BgStyle {
        LINE, // 空心带边框
        FILL, // 实心无边框
        CLEAR // 清除
    }

    private CountdownFinishListener finishListener;
    /**
     * Starts at 0 and changes only from animator updates; comparing it with the animated value
     * makes the text change once per second instead of on every frame.
     */
    private int                     remainingSeconds;
    /**
     * The first character is dropped at zero, so a custom text must be at least one character long
     * or substring(1) throws.
     */
    private String      skipText = "s跳过";
    private int         bgColor = Color.GRAY;
    /**
     * Overwritten in place by the clamping in drawBackground().
     */
    private int         cornerRadius = 10; // dp
    private int         viewWidth;
    private int         viewHeight;
    private Paint       paint;
    private ValueAnimator animator;
    private static int             duration      = 5; // 默认 5s
    private BgStyle     style   = BgStyle.CLEAR;

    public interface CountdownFinishListener {
        void onFinish();
    }

    public CountdownView setOnFinishListener(CountdownFinishListener listener) {
        this.finishListener = listener;
        return this;
    }

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * With 3 seconds left and the default text, this shows the number followed by the whole text;
     * at 0 it shows the text minus its first character.
     */
    private String getShouldShowText() {
        if (remainingSeconds == 0) {
            return skipText.substring(1); // 跳过
        } else {
            return String.valueOf(remainingSeconds).concat(skipText);
        }
    }

    @SuppressLint("NewApi")
    private void drawBackground(Canvas canvas) {
        switch (style) {
            case LINE:
                paint.setStyle(Paint.Style.STROKE);
                break;
            case FILL:
                paint.setStyle(Paint.Style.FILL);
                break;
            case CLEAR:
                return;
        }

        setBackgroundResource(0);
        paint.setColor(bgColor);
        // Clamps the radius to half the shorter side and at least 0; for a 80x40 view, half is 20,
        // so 30 becomes 20 and -5 becomes 0.
        int min = Math.min(viewWidth, viewHeight);
        cornerRadius = cornerRadius > min >> 1 ? min >> 1 : cornerRadius;
        cornerRadius = cornerRadius < 0 ? 0 : cornerRadius;
        canvas.save();

        RectF rectF = new RectF(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rectF, dpToPx(getContext(), cornerRadius), dpToPx
                (getContext(), cornerRadius), paint);
        canvas.restore();
    }

    /**
     * Truncates toward zero; 10 dp at density 1.5 gives 15 px, and 10 dp at 1.33 gives 13.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops updates so the text and the finish listener are not touched after the view leaves
        // the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted before super so the text lands on top of it.
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first layout both are 0, so the rectangle drawn before then is empty.
        viewWidth = w;
        viewHeight = h;
    }

    public CountdownView setBgColor(int color) {
        this.bgColor = color;
        invalidate();
        return this;
    }

    public CountdownView setCornerRadius(int radius) {
        this.cornerRadius = radius;
        invalidate();
        return this;
    }

    public CountdownView setStyle(BgStyle style) {
        this.style = style;
        invalidate();
        return this;
    }

    public CountdownView setSkipText(String skipText) {
        this.skipText = skipText;
        return this;
    }

    public CountdownView setDuration(int duration) {
        CountdownView.duration = duration;
        return this;
    }

    /**
     * Builds the animator and its listener only once per stop() cycle. A start while it runs is
     * ignored; otherwise the range is reset from the current static duration. With duration 5 the
     * values run 5..0 linearly over 5000 ms. With duration 0 every value is 0, which equals
     * remainingSeconds at first, so neither the text nor the listener is ever updated.
     */
    private void startAnimator() {
        if (animator == null) {
            animator = ValueAnimator.ofInt(duration, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int i = (Integer) animation.getAnimatedValue();
                    if (remainingSeconds != i) {
                        remainingSeconds = i;
                        setText(getShouldShowText());
                        // Fires once per run, on the first update whose value is 0.
                        if (remainingSeconds == 0 && finishListener != null) {
                            finishListener.onFinish();
                        }
                    }
                }
            });
            animator.setInterpolator(new LinearInterpolator());
        }

        if (animator.isRunning()) {
            return;
        }
        animator.setIntValues(duration, 0);
        // Duration is in seconds, but the animator takes milliseconds.
        animator.setDuration(duration * 1000);
        animator.start();
    }

    /**
     * cancel() does not deliver a final update, so a stopped countdown never calls the finish
     * listener. Removing the listeners and nulling the field means the next start() builds a fresh
     * animator.
     */
    public synchronized void stop() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    public synchronized void start() {
        startAnimator();

    }

}
