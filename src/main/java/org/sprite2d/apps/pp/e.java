package org.sprite2d.apps.pp;

import android.graphics.Bitmap;

/**
 * The editor screen as the canvases see it: p = the picture changed (false) or was saved (true),
 * q = the picture to edit, x = the painting canvas's current picture.
 */
public interface e {
    void p(boolean saved);

    Bitmap q();

    Bitmap x();
}
