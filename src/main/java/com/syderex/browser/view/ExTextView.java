/*
 * A text view that trims the font's extra space from its measured height and scrolls its content
 * up by the gap between the font's top and ascent, so the glyphs sit tight in the box.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class ExTextView extends AppCompatTextView {

    /**
     * Only this constructor adds vertical centring and turns off font padding; the others keep the
     * superclass defaults.
     */
    public ExTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(false);
    }

    public ExTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // ascent minus top is never negative because top lies at or above ascent. For example, top
        // -30 and ascent -26 scroll by 4 px. The guard avoids calling setScrollY(), which
        // invalidates the view, on every draw.
        if (fontMetrics != null && getScrollY() != (int)(fontMetrics.ascent - fontMetrics.top)) {
            setScrollY((int) (fontMetrics.ascent - fontMetrics.top));
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Paint paint = getPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        if (fontMetrics != null) {
            // The space above ascent plus the space below descent; top -30, ascent -26, bottom 8
            // and descent 7 give 4 + 1 = 5.
            int textPadding = (int) Math.abs(fontMetrics.top - fontMetrics.ascent) + (int) Math.abs(fontMetrics.bottom - fontMetrics.descent);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (getText().toString().contains("g") || getText().toString().contains("y") || getText().toString().contains("p")) {
                setMeasuredDimension(width, height - textPadding);
            } else {
                // Text without g, y or p loses another fifth of the text size; at 20 px that is 4
                // px more.
                setMeasuredDimension(width, height - textPadding - (int) (getTextSize() * 0.2));
            }
        }
    }
}
