/*
 * Collects a feedback text and an optional contact and hands them to the statistics layer as one
 * event, rather than sending them anywhere itself. onCreate reads the optional "url" extra once
 * into a field and shows it under the form. onClick checks that there is something to send, builds
 * the parameter map and closes the screen. The title bar's back button and the send button share
 * one listener and are told apart by id.
 */
package com.syderex.browser.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.constants.BrowserConstants;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback form. Opened from Settings, or from a long-press "report ad" with the extra "url"
 * (page URL, or page URL + "++" + the reported link or image). Sending reports the text, the
 * contact and the url with the statistics event Setting_feedback_send.
 */
public class FeedBackActivity extends ForeverBaseActivity implements View.OnClickListener {
    private EditText contentEdit;
    private EditText contactEdit;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.setting_feedback);
        titleBar.setOnBackListener(this);
        contentEdit = (EditText) findViewById(R.id.et_feedback_content);
        contactEdit = (EditText) findViewById(R.id.et_feedback_contact);
        // Null when opened from Settings; the field keeps it for onClick.
        url = getIntent().getStringExtra("url");
        TextView urlView = (TextView) findViewById(R.id.tv_feedback_url);
        urlView.setText(url);
        // Hidden for both null and "", so a plain feedback shows no empty url line.
        urlView.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_feedback_send) {
            finish();
            return;
        }
        // Trimmed, so text made only of spaces counts as empty below.
        String content = contentEdit.getText().toString().trim();
        // A report of an ad carries its url, so it may be sent without any text.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(url)) {
            ToastUtils.getInstance().showToast(R.string.feedback_empty);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // The contact is optional and may go out as "".
        params.put("contact", contactEdit.getText().toString().trim());
        // A null url is sent as "", so every key always maps to a string.
        params.put("url", url == null ? "" : url);
        StatisticsHelper.onEventWithParams(BrowserConstants.SETTING_FEEDBACK_SEND, params);
        ToastUtils.getInstance().showToast(R.string.feedback_thanks);
        finish();
    }
}
