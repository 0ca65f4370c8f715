/*
 * Static text screen that picks one of two title and content pairs from the intent's "type" extra,
 * with no title bar or buttons of its own.
 */
package com.syderex.browser.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.syderex.browser.R;

/**
 * Shows the user agreement (extra type "user") or the privacy policy (type "privacy").
 */
public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // Calling equals on the constant handles a missing extra: null or any value other than
        // "user" shows the privacy policy.
        boolean user = "user".equals(getIntent().getStringExtra("type"));
        ((TextView) findViewById(R.id.privacy_title)).setText(user ? R.string.privacy_user_title : R.string.privacy_policy_title);
        ((TextView) findViewById(R.id.privacy_content)).setText(user ? R.string.privacy_user_content : R.string.privacy_policy_content);
    }
}
