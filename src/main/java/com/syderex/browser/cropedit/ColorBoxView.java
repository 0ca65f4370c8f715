/*
 * Builds its UI in code as a vertical layout with two rows. The first row holds eight round colour
 * swatches with a white ring; the second holds three grey dots whose diameters scale with the
 * brush sizes. Each tap sends its value to the PainterCanvas and to the BrushChangeListener,
 * skipping whichever is not set. The click handlers read both fields at tap time, so setCanvas and
 * setIColorBoxChange can be called any time after construction.
 */
package com.syderex.browser.cropedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.syderex.browser.R;
import com.syderex.browser.utils.DensityUtils;

import org.sprite2d.apps.pp.PainterCanvas;

/**
 * Brush box of the editor: a row of colours and a row of sizes. A pick goes to the canvas and to
 * the listener, which updates the brush preview.
 */
public class ColorBoxView extends LinearLayout {
    /**
     * Colour resource ids. Each one is resolved to a colour int once per swatch in the
     * constructor.
     */
    private static final int[] COLORS = {R.color.color_box_item_1, R.color.color_box_item_2,
            R.color.color_box_item_3, R.color.color_box_item_4, R.color.color_box_item_5,
            R.color.color_box_item_6, R.color.color_box_item_7, R.color.color_box_item_8};
    /**
     * Brush sizes in the same percent units that BrushPoit.setSize takes. The last entry must be
     * the largest, because it sets the scale of the dots.
     */
    private static final float[] SIZES = {8f, 14.5f, 24f};

    private PainterCanvas canvas;
    private BrushChangeListener listener;

    public ColorBoxView(Context context) {
        this(context, null);
    }

    public ColorBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cell = DensityUtils.dip2px(context, 36f);
        LinearLayout colorRow = new LinearLayout(context);
        for (int res : COLORS) {
            // Held in a final local so each click handler sends the colour resolved for its own
            // swatch.
            final int color = getResources().getColor(res);
            View item = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(color);
            dot.setStroke(DensityUtils.dip2px(context, 2f), Color.WHITE);
            item.setBackground(dot);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canvas != null) {
                        canvas.setPresetColor(color);
                    }
                    if (listener != null) {
                        listener.onTypeSelected(color);
                    }
                }
            });
            // Each swatch is cell by cell with weight 1, so the eight share any spare width in the
            // row equally.
            colorRow.addView(item, new LayoutParams(cell, cell, 1));
        }
        addView(colorRow);
        LinearLayout sizeRow = new LinearLayout(context);
        sizeRow.setGravity(Gravity.CENTER_VERTICAL);
        for (final float size : SIZES) {
            View item = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xff666666);
            item.setBackground(dot);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canvas != null) {
                        canvas.setPresetSize(size);
                    }
                    if (listener != null) {
                        listener.onSizeChanged(size);
                    }
                }
            });
            // The dot side is proportional to size over the largest size. If cell is 108 px, size
            // 8 gives round(108 * 8 / 24) = 36 px, 14.5 gives round(65.25) = 65 px, and 24 gives
            // 108 px.
            int side = Math.round(cell * size / SIZES[SIZES.length - 1]);
            LayoutParams params = new LayoutParams(side, side);
            // Half a cell of margin on each side and a quarter cell above and below keep the dots
            // apart.
            params.setMargins(cell / 2, cell / 4, cell / 2, cell / 4);
            sizeRow.addView(item, params);
        }
        addView(sizeRow);
    }

    public void setCanvas(PainterCanvas canvas) {
        this.canvas = canvas;
    }

    public void setIColorBoxChange(BrushChangeListener listener) {
        this.listener = listener;
    }
}
