/*
 * A View that draws one bitmap through a matrix rebuilt on every draw from the current rotation
 * angle and the values passed to setData. setRotateAngle stores the angle and invalidates, so each
 * call leads to a redraw. setData must supply a bitmap before the first draw, since onDraw uses it
 * without a check.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.syderex.browser.utils.DensityUtils;

public class RotateView extends View {

    private int offsetX = 0;
    /**
     * Default vertical shift of 80dp until setData replaces it.
     */
    private int translateY = DensityUtils.dpToPx(getContext(), 80f);
    private Bitmap bitmap = null;
    private float rotateAngle = 0.0f;
    private float viewWidth;
    private Matrix matrix = new Matrix();

    public RotateView(Context context) {
        super(context, null);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rotates about a fixed pivot at (2 × viewWidth, 500), then scales so the bitmap width fills
     * viewWidth, then shifts by offsetX and translateY. A 200px bitmap in a 100px view scales by 0.5.
     */
    private Matrix buildMatrix(Matrix matrix, float rotateAngle, int offsetX, int translateY) {
        matrix.reset();
        float scale = viewWidth / bitmap.getWidth();
        float center = viewWidth * 2;
        matrix.setRotate(rotateAngle, center, 500);
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, translateY);
        return matrix;
    }

    /**
     * The field still refers to the recycled bitmap afterwards, so setData with a fresh bitmap has
     * to come before the next draw.
     */
    public void recycleBitmap() {
        if (null != bitmap) {
            bitmap.recycle();
        }
    }

    /**
     * dstWidthPx sets both the scale and the rotation pivot. The offsets are applied after
     * scaling, in pixels. No invalidate happens here, so the new values show at the next draw.
     */
    public void setData(int offsetX, int translateY, int dstWidthPx, Bitmap src) {
        this.offsetX = offsetX;
        this.translateY = translateY;
        this.bitmap = src;
        this.viewWidth = dstWidthPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The same Matrix instance is reset and reused on each frame.
        matrix = buildMatrix(matrix, rotateAngle, offsetX, translateY);
        canvas.drawBitmap(bitmap, matrix, null);
        super.onDraw(canvas);
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        invalidate();
    }

}
