/*
 * The canvases reach the host by casting their context: PainterCanvas loads getCachedBitmap on
 * attach and calls setSaved(false) after each stroke.
 */
package org.sprite2d.apps.pp;

import android.graphics.Bitmap;

/**
 * The editor screen as the canvases see it: setSaved = the picture changed (false) or was saved
 * (true), getCachedBitmap = the picture to edit, getCanvasBitmap = the painting canvas's current
 * picture.
 */
public interface EditorHost {
    void setSaved(boolean saved);

    Bitmap getCachedBitmap();

    Bitmap getCanvasBitmap();
}
