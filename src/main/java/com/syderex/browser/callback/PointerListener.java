/*
 * Declares a callback that receives an x and y pointer position.
 */
package com.syderex.browser.callback;

public interface PointerListener {
    void onPointer(float x, float y);
}
