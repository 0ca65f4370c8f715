/*
 * Has no screen of its own. onCreate runs the export, shows a toast with the count and the file
 * path, or a failure toast for any exception, and then finishes at once.
 */
package com.syderex.browser.bookmark;

import android.app.Activity;
import android.os.Bundle;

import com.syderex.browser.R;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.ToastUtils;

/**
 * 导出书签到备份文件，提示结果后关闭。
 */
public class BookmarkExportActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookmarkStorage storage = new BookmarkStorage();
        try {
            int count = storage.exportBookmarks();
            // The count leaves out the root folder, which exportBookmarks removes before writing.
            ToastUtils.getInstance().showToast(getString(R.string.bookmark_export_done, count, storage.getFile().getAbsolutePath()));
        } catch (Exception e) {
            LogUtils.error(e);
            ToastUtils.getInstance().showToast(getString(R.string.bookmark_export_failed));
        }
        finish();
    }
}
