/*
 * Shows an image whose touch handling, click dispatch and extra drawing all pass through a
 * MaterialBackgroundDetector, built with this view as both host and callback and with black as its
 * color. The ImageView handles each touch first and the detector decides the final result.
 * performClick and performLongClick are handed to the detector, and the detector's callbacks reach
 * the plain ImageView handlers through super.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 支持材质点击和长按效果的ImageView
 */
public class MaterialImageView extends ImageView implements MaterialBackgroundDetector.ClickCallback {

    private MaterialBackgroundDetector detector;

    public MaterialImageView(Context context) {
        super(context);
        initDetector(null, 0);
    }

    public MaterialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetector(attrs, 0);
    }

    public MaterialImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDetector(attrs, defStyleAttr);
    }

    /**
     * Every constructor ends here after super has run, so getContext() is already valid when the
     * detector is built.
     */
    private void initDetector(AttributeSet attrs, int def) {
        detector = new MaterialBackgroundDetector(getContext(), this, this, Color.BLACK);
    }

    @Override
    public void onLongClickDetected() {
        // Calling super runs the ImageView handler directly rather than the override below, which
        // would send control back to the detector.
        super.performLongClick();
    }

    @Override
    public void onClickDetected() {
        super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isInEditMode()) return;

        detector.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        detector.onSizeChanged(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean state = super.onTouchEvent(event);
        // The ImageView's own result is passed in, and the detector's return value is what the
        // view reports as consumed.
        return detector.onTouchEvent(event, state);
    }

    @Override
    public boolean performClick() {
        return detector.performClick();
    }

    @Override
    public boolean performLongClick() {
        return detector.performLongClick();
    }
}
