/*
 * Has no screen of its own. onCreate runs the import and shows a toast, then finishes at once; any
 * exception, such as a missing backup file, gives a failure toast.
 */
package com.syderex.browser.bookmark;

import android.app.Activity;
import android.os.Bundle;

import com.syderex.browser.R;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.ToastUtils;

/**
 * 从备份文件导入书签，提示结果后关闭。
 */
public class BookmarkImportActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookmarkStorage storage = new BookmarkStorage();
        try {
            int count = storage.importBookmarks();
            // Only new folders and URLs are counted; skipped duplicates and merged folders add
            // nothing.
            ToastUtils.getInstance().showToast(getString(R.string.bookmark_import_done, count));
        } catch (Exception e) {
            LogUtils.error(e);
            ToastUtils.getInstance().showToast(getString(R.string.bookmark_import_failed));
        }
        finish();
    }
}
