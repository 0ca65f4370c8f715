/*
 * Declares how an image container is laid out at a position and offset, in night mode or not, and
 * how it is cleared.
 */
package com.syderex.browser.callback;

import android.widget.FrameLayout;

public interface ImageContainerListener {
    void onContainerLayout(int position, int top, FrameLayout container,
                           boolean nightMode, boolean panelVis);

    void onContainerClear();
}
