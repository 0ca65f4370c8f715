/*
 * Reuses the bookmark editor, with the URL field hidden, to create a folder or rename one.
 * initContent picks the mode from the intent, the folder picker opens in the matching mode, and
 * save either inserts a new folder under the chosen parent or renames the edited folder. In rename
 * mode, save also moves the folder there when the chosen parent differs from its current one.
 */
package com.syderex.browser.bookmark;

import android.view.View;

import com.syderex.browser.R;
import com.syderex.browser.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建文件夹（extras: type=type_new_folder, info=所在文件夹）或修改文件夹
 * （key_type=modify_folder, info=所在文件夹, modify_folder_info=被修改的文件夹）。
 */
public class BookmarkCreateNewFolderActivity extends EditBookmarkActivity {
    private BookmarkInfo modified;

    @Override
    protected void initContent() {
        // Only an explicit modify_folder key_type selects rename mode; anything else leaves
        // modified null and means a new folder.
        modified = "modify_folder".equals(getIntent().getStringExtra("key_type"))
                ? (BookmarkInfo) getIntent().getSerializableExtra("modify_folder_info") : null;
        titleBar.setTitle(getString(modified != null ? R.string.bookmark_modify_folder : R.string.bookmark_new_folder));
        urlView.setVisibility(View.GONE);
        if (modified != null) {
            nameView.setText(modified.name);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_bookmark_folder) {
            // The edited folder goes to the picker in rename mode; in create mode it is null.
            pickFolder(modified != null ? BookmarkSavePathActivity.TYPE_EDIT_FOLDER : BookmarkSavePathActivity.TYPE_NEW_FOLDER, modified);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean save(String name) {
        // 与移动文件夹的限制相同：目标层级超过 10 时不能再放文件夹
        if (folder.level > 10) {
            ToastUtils.getInstance().showToast(getString(R.string.cannot_create_folder_tip));
            return false;
        }
        BookmarkManager manager = BookmarkManager.getInstance();
        if (modified == null) {
            // Example: with the chosen folder at level 2, the new folder is stored at level 3 with
            // a null URL.
            manager.addBookmark(name, null, folder.id, folder.level + 1, "folder");
            return true;
        }
        modified.name = name;
        manager.updateBookmark(modified);
        // The move goes through changeBookmarkSavePath so the whole subtree gets new levels;
        // updateBookmark only notifies here because modified still carries its stored parentId.
        if (modified.parentId != folder.id) {
            List<BookmarkInfo> list = new ArrayList<>();
            list.add(modified);
            manager.changeBookmarkSavePath(folder, list);
        }
        return true;
    }
}
