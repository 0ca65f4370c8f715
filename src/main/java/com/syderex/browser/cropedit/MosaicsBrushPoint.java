/*
 * Draws a round preview of the mosaic brush. On every draw it decodes one of three pattern
 * drawables chosen by type, clips it to a circle whose diameter is size percent of a fixed 34 dp
 * box, and centres that circle in the view. setType() redraws at once, but setSize() and
 * setColor() only store their values, so callers must invalidate the view after using them.
 */
package com.syderex.browser.cropedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.utils.BitmapUtils;
import com.syderex.browser.utils.DensityUtils;

public class MosaicsBrushPoint extends View {

    public static final int TYPE_MIN = -1;
    public static final int TYPE_MID = 0;
    public static final int TYPE_MAX = 1;

    private Paint paint;
    private float size;
    private int color;
    private int type;

    private int mSize; // 直径

    public MosaicsBrushPoint(Context context) {
        this(context, null);
    }

    public MosaicsBrushPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    /**
     * Fills a size×size circle, then uses SRC_IN so pattern pixels survive only where the circle
     * is opaque. The pattern is shifted up and left by about 11.33 px, or 16.33 px when the brush
     * is under 20 px. A size of 0 makes createBitmap throw.
     */
    private Bitmap createBrushBitmap(Bitmap bitmap, int size) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap brushBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(brushBitmap);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        float del = -17 * 2 / 3f;
        if (size < 20) del = del - 5;
        canvas.drawBitmap(bitmap, del, del, paint);
        return brushBitmap;
    }

    private void initDefaults() {
        type = TYPE_MID;
        paint = new Paint();
        paint.setAntiAlias(true);
        size = 30;

        color = getResources().getColor(R.color.color_box_item_7);
        paint.setColor(color);
        mSize = DensityUtils.dip2px(ForEverApp.getInstance(), 34f);
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = null;
        // Any type other than TYPE_MIN or TYPE_MID draws the max pattern.
        if (type == TYPE_MIN) {
            bitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.icon_mosaics_min);
        } else if (type == TYPE_MID) {
            bitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.icon_mosaics_mid);
        } else {
            bitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.icon_mosaics_max);
        }
        // The diameter is mSize × size / 100, truncated to an int. With mSize at 102 px and size
        // 30 it is 30 px, and del = (102 − 30) / 2 = 36 centres the circle in the box.
        Bitmap newBitmap = createBrushBitmap(bitmap, (int) (mSize * size / 100.0f));
        int del = (mSize - newBitmap.getWidth()) / 2;
        canvas.drawBitmap(newBitmap, del, del, paint);
        BitmapUtils.recycleBitmap(bitmap);
        BitmapUtils.recycleBitmap(newBitmap);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }
}
