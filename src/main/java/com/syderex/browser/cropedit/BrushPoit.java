/*
 * Draws one anti-aliased filled circle centred in a square of mSize pixels. Colour and size
 * percent change through the setters. mSize is fixed at 34 dp when the view is built.
 */
package com.syderex.browser.cropedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.utils.DensityUtils;

/**
 * Round preview of the painting brush in a square mSize pixels wide; the disc diameter is size
 * percent of mSize, in the brush colour.
 */
public class BrushPoit extends View {
    private Paint paint;
    private float size;
    private int mSize;

    public BrushPoit(Context context) {
        this(context, null);
    }

    public BrushPoit(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.color_box_item_7));
        // The default 14.5 equals the middle entry of ColorBoxView's SIZES, so the preview starts
        // at the medium brush.
        size = 14.5f;
        mSize = DensityUtils.dip2px(ForEverApp.getInstance(), 34f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The diameter is size percent of mSize, halved to get the radius. If mSize is 102 px and
        // size is 14.5, the radius is 102 * 14.5 / 100 / 2 = 7.395 px.
        float radius = mSize * size / 100.0f / 2;
        canvas.drawCircle(mSize / 2f, mSize / 2f, radius, paint);
    }

    public void setColor(int color) {
        // Like setSize, this does not invalidate, so the new colour appears on the next draw.
        paint.setColor(color);
    }

    /**
     * Does not redraw; callers invalidate afterwards.
     */
    public void setSize(float size) {
        this.size = size;
    }
}
