package com.syderex.browser.upload;

import android.content.Intent;

/**
 * Base callback for a request that starts an Activity and waits for its result.
 */
public class ActivityCallback {

    /**
     * Empty hook for subclasses.
     */
    public void onStart() {
    }

    /**
     * Called when the request is cancelled.
     */
    public void onCancel() {
    }

    /**
     * Called with the result returned to the Activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
