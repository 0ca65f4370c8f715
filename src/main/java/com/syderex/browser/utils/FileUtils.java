package com.syderex.browser.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Screenshots of a screen.
 */
public class FileUtils {
    /**
     * Draws the activity's window into a bitmap. Without withStatusBar the strip above the visible
     * frame is cut off, without withNavigationBar the strip below it.
     */
    public static Bitmap captureScreen(Activity activity, boolean withStatusBar, boolean withNavigationBar) {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(full));
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        int top = withStatusBar ? 0 : Math.max(0, frame.top);
        int bottom = withNavigationBar || frame.bottom <= top ? height : Math.min(height, frame.bottom);
        if (top == 0 && bottom == height) {
            return full;
        }
        Bitmap cut = Bitmap.createBitmap(full, 0, top, width, bottom - top);
        full.recycle();
        return cut;
    }
}
