/*
 * Checks whether this app is the system's default handler for web links and, if not, offers a
 * button into the system settings. The state is read in onResume rather than onCreate. The title
 * bar's back button and the set button share one click listener and are told apart by view id.
 */
package com.syderex.browser.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.common.ui.CommonTitleBar;

/**
 * Tells whether this browser opens web links by default, and leads to the system screen that
 * changes the default browser.
 */
public class SetDefaultBrowserActivity extends ForeverBaseActivity implements View.OnClickListener {
    private TextView stateText;
    private View setButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default_browser);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.setting_default_browser);
        titleBar.setOnBackListener(this);
        stateText = (TextView) findViewById(R.id.tv_default_browser_state);
        setButton = findViewById(R.id.btn_set_default_browser);
        setButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown again on every return, since the user may have changed it in the system screen.
        boolean isDefault = isDefaultBrowser();
        stateText.setText(isDefault ? R.string.default_browser_yes : R.string.default_browser_no);
        setButton.setVisibility(isDefault ? View.GONE : View.VISIBLE);
    }

    /**
     * Resolves a bare http link as a default-only match and compares the package of the matching
     * activity with this app's. A null result, or an activity in any other package such as the
     * system chooser shown when no default is set, counts as not default.
     */
    private boolean isDefaultBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && getPackageName().equals(info.activityInfo.packageName);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_set_default_browser) {
            finish();
            return;
        }
        // Not every device has the default-apps settings screen, so when it is missing the general
        // settings page opens instead of the app crashing.
        try {
            startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
