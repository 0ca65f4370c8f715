/*
 * Callback for a view whose checked state changed; it receives the view and its new state.
 */
package com.syderex.browser.common.ui.listener;

import android.view.View;

public interface CheckChangeListener {
    void onCheckChanged(View view, boolean isChecked);
}
