/*
 * A screen with two radio buttons stores the chosen absolute folder path in ConfigWrapper under
 * KEY_DOWNLOAD_PATH and reports the choice to statistics. onCreate shows both candidate paths and
 * checks the button whose path equals the stored one. onClick saves a new choice at once. Any
 * other click, including the title bar's back, closes the screen.
 */
package com.syderex.browser.downloadfolder;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.constants.BrowserConstants;
import com.syderex.browser.download_refactor.DownloadEnvironment;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.ConfigWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Download folder setting: the phone's own storage for this app, or the shared Download folder on
 * the SD card. The choice is stored and read back by getDownloadPath().
 */
public class SettingDownloadPath extends ForeverBaseActivity implements View.OnClickListener {
    /**
     * Preference key; the stored value is an absolute folder path, not a flag.
     */
    public static final String KEY_DOWNLOAD_PATH = "DOWNLOAD_PATH";

    private RadioButton phoneButton;
    private RadioButton sdButton;

    /** The chosen download folder; the SD card's Download folder until one is chosen. */
    public static String getDownloadPath() {
        // Because the default is the SD path, a user who never made a choice sees the SD button
        // checked.
        return ConfigWrapper.getString(KEY_DOWNLOAD_PATH, getSdPath());
    }

    private static String getPhonePath(Context context) {
        // This is the app-specific Downloads folder on shared storage; when that storage is not
        // available, a Downloads folder in internal files is used, so a path is always returned.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return dir.getAbsolutePath();
    }

    private static String getSdPath() {
        return DownloadEnvironment.getDownloadDirectory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_path);
        CommonTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.setting_download_path);
        titleBar.setOnBackListener(this);
        phoneButton = findViewById(R.id.rb_download_phone);
        sdButton = findViewById(R.id.rb_download_sd);
        ((TextView) findViewById(R.id.tv_download_phone_path)).setText(getPhonePath(this));
        ((TextView) findViewById(R.id.tv_download_sd_path)).setText(getSdPath());
        phoneButton.setOnClickListener(this);
        sdButton.setOnClickListener(this);
        // The match is an exact string comparison: any stored path other than the current phone
        // path shows the SD button as checked.
        boolean phone = getDownloadPath().equals(getPhonePath(this));
        phoneButton.setChecked(phone);
        sdButton.setChecked(!phone);
    }

    @Override
    public void onClick(View v) {
        // The title bar's back control also reports to this listener, and every view except the
        // two buttons closes the screen.
        if (v.getId() != R.id.rb_download_phone && v.getId() != R.id.rb_download_sd) {
            finish();
            return;
        }
        boolean phone = v.getId() == R.id.rb_download_phone;
        // Both buttons are set explicitly so exactly one stays checked.
        phoneButton.setChecked(phone);
        sdButton.setChecked(!phone);
        // putString followed by commit saves the choice, and later getDownloadPath calls return
        // it.
        ConfigWrapper.putString(KEY_DOWNLOAD_PATH, phone ? getPhonePath(this) : getSdPath());
        ConfigWrapper.commit();
        Map<String, String> map = new HashMap<>();
        // The event records which folder was picked, with one value per button.
        map.put(BrowserConstants.SETTING_DOWNLOAD_PATH_STATS,
                phone ? BrowserConstants.SETTING_DOWNLOAD_PHONE_OK : BrowserConstants.SETTING_DOWNLOAD_SD_OK);
        StatisticsHelper.onEventWithParams("Setting", map);
    }
}
