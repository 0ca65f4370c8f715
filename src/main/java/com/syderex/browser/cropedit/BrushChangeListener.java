/*
 * Callback that reports a chosen brush type as an int and a new brush size as a float.
 */
package com.syderex.browser.cropedit;

public interface BrushChangeListener {
    void onTypeSelected(int type);

    void onSizeChanged(float size);
}
