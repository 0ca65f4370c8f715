/*
 * Stand-in for XUI's RadiusImageView, not the real library: an image clipped to rounded corners that
 * is covered with the selected-mask colour while pressed.
 */
package com.xuexiang.xui.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RadiusImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float radius;
    private int selectedMaskColor;

    public RadiusImageView(Context context) {
        this(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is fixed at 8 dp and attrs go to ImageView only, while XUI's RadiusImageView
        // reads its radius from XML attributes.
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    public int getSelectedMaskColor() {
        return selectedMaskColor;
    }

    public void setSelectedMaskColor(int color) {
        this.selectedMaskColor = color;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        if (isPressed() && selectedMaskColor != 0) canvas.drawColor(selectedMaskColor);
        canvas.restore();
    }
}
