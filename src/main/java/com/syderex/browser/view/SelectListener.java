/*
 * Callback reporting the index the user selected.
 */
package com.syderex.browser.view;

public interface SelectListener {
    public void onIndexSelected(int index);
}
