/*
 * One static method builds a fresh 96 by 96 ARGB bitmap on each call; the caller owns it and may
 * free it with BitmapUtils.recycleBitmap.
 */
package com.syderex.browser.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

/**
 * Letter logos for sites without a downloaded icon: the text in white on a rounded square whose
 * colour follows the text, so one site always gets the same colour.
 */
public class DefaultLogoBitmaps {
    private static final int SIZE = 96;
    private static final int[] COLORS = {
            0xFF2F7CF6, 0xFFE8563F, 0xFF33A852, 0xFFF5A623, 0xFF8E5BD9, 0xFF1AA3A3
    };

    public static Bitmap createLogo(String text) {
        // Null or empty text is drawn as a question mark.
        if (TextUtils.isEmpty(text)) {
            text = "?";
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Masking the sign bit keeps the index non-negative for negative hashes; for "A" the hash
        // is 65, and 65 % 6 picks the sixth colour.
        paint.setColor(COLORS[(text.hashCode() & 0x7fffffff) % COLORS.length]);
        canvas.drawRoundRect(new RectF(0, 0, SIZE, SIZE), SIZE / 5f, SIZE / 5f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text longer than one character is drawn smaller, at 34.56 instead of 48 pixels, so that
        // it fits.
        paint.setTextSize(text.length() > 1 ? SIZE * 0.36f : SIZE * 0.5f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so this baseline puts the middle of the glyph
        // box at the centre: with ascent -40 and descent 10, y = 48 + 15 = 63.
        float y = SIZE / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, SIZE / 2f, y, paint);
        return bitmap;
    }
}
