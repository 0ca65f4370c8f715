/*
 * Lets the user pick any of four kinds of stored data and wipes the checked ones in one tap.
 * onCreate binds the four check boxes and the clear button, and gives the title bar's back button
 * the same click listener. onClick tells the two apart by view id. Clearing goes through
 * HistoryManager, CookieUtils and SimpleDownloadManager, each called right away on the calling
 * thread, and the screen closes once every checked kind is done.
 */
package com.syderex.browser.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.constants.BrowserConstants;
import com.syderex.browser.handler.SimpleDownloadManager;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.CookieUtils;
import com.syderex.browser.utils.ToastUtils;

/**
 * Clears the chosen kinds of stored data: browsing history, search history, cookies and cache.
 */
public class ClearDataActivity extends ForeverBaseActivity implements View.OnClickListener {
    private CheckBox historyBox;
    private CheckBox searchBox;
    private CheckBox cookieBox;
    private CheckBox cacheBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_data);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.setting_clear_data);
        titleBar.setOnBackListener(this);
        historyBox = (CheckBox) findViewById(R.id.cb_clear_history);
        searchBox = (CheckBox) findViewById(R.id.cb_clear_search);
        cookieBox = (CheckBox) findViewById(R.id.cb_clear_cookie);
        cacheBox = (CheckBox) findViewById(R.id.cb_clear_cache);
        findViewById(R.id.btn_clear_data).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the clear button has this id, so any other click, such as the title bar's back,
        // just closes the screen.
        if (v.getId() != R.id.btn_clear_data) {
            finish();
            return;
        }
        // With nothing checked the screen stays open after the hint, so the user can still choose.
        if (!historyBox.isChecked() && !searchBox.isChecked() && !cookieBox.isChecked() && !cacheBox.isChecked()) {
            ToastUtils.getInstance().showToast(R.string.clear_data_none);
            return;
        }
        // Each box is handled on its own, so any mix works; e.g. with only cookies and cache
        // checked just those two branches run and two statistics events are sent.
        if (historyBox.isChecked()) {
            HistoryManager.getInstance().clearHistory();
            StatisticsHelper.onEvent(BrowserConstants.SETTING_EMPTY_HISTORY_OK);
        }
        // Clearing search history sends no statistics event, unlike the other three kinds.
        if (searchBox.isChecked()) {
            HistoryManager.getInstance().clearSearchHistory();
        }
        if (cookieBox.isChecked()) {
            CookieUtils.clearCookies(this);
            StatisticsHelper.onEvent(BrowserConstants.SETTING_EMPTY_COOKIE_OK);
        }
        if (cacheBox.isChecked()) {
            SimpleDownloadManager.getInstance().clearAll(this);
            StatisticsHelper.onEvent(BrowserConstants.SETTING_EMPTY_CACHE_OK);
        }
        // The done hint and finish are reached only when at least one box was checked, since the
        // empty case returned above.
        ToastUtils.getInstance().showToast(R.string.clear_data_done);
        finish();
    }
}
