/*
 * Menu screen with two rows that open the bookmark export and import screens, each with a
 * right-to-left slide transition. onCreate inflates the layout, then looks up the rows, then
 * attaches this activity as their click listener; the lookup has to come first or the listener
 * calls would hit null fields.
 */
package com.syderex.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;

/**
 * 导出/导入书签的界面
 *
 */
public class BookmarkBackupActivity extends ForeverBaseActivity implements View.OnClickListener {
    private View mExportLine;
    private View mImportLine;

    private void initListener() {
        mExportLine.setOnClickListener(this);
        mImportLine.setOnClickListener(this);
    }

    private void initView() {
        mExportLine = findViewById(R.id.line_export_bookmark);
        mImportLine = findViewById(R.id.line_import_bookmark);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.line_export_bookmark:
                startActivity(new Intent(this, BookmarkExportActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
                break;
            case R.id.line_import_bookmark:
                startActivity(new Intent(this, BookmarkImportActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_backup);
        initView();
        initListener();
    }
}
