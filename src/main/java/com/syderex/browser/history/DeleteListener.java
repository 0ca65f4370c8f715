/*
 * Callback interface whose one method, notifyDelete, takes and returns nothing.
 */
package com.syderex.browser.history;

public interface DeleteListener {
    void notifyDelete();
}
