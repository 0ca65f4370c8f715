/*
 * Declares three callbacks: the back key, the pause of the host, and a back action.
 */
package com.syderex.browser.callback;

public interface BackController {
    public void onBackPressed();
    public void onPause();
    public void onBackAction();
}
