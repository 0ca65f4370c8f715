/*
 * Screen that adds a new bookmark or edits an existing one from a name, a URL and a target folder,
 * all prefilled from the launching intent. onCreate wires the title bar's text button and the
 * folder row to onClick, resolves the starting folder and then lets initContent fill the fields.
 * Tapping the folder row goes through pickFolder to the folder picker, and its answer comes back
 * in onActivityResult and replaces folder. Saving checks the name in onClick and the URL in save,
 * then writes through BookmarkManager and closes the screen.
 */
package com.syderex.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.utils.ToastUtils;

/**
 * 添加或修改一个书签：名称、网址和所在文件夹。extras: info(所在文件夹), id(修改时), name, url。
 */
public class EditBookmarkActivity extends ForeverBaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult checks, so results from any other activity started here
     * are ignored.
     */
    private static final int REQUEST_FOLDER = 1;
    protected EditText nameView;
    protected EditText urlView;
    protected TextView folderView;
    protected BookmarkInfo folder;
    protected CommonTitleBar titleBar;
    /**
     * Id of the bookmark being edited, read in initContent; 0 means a new bookmark is being added,
     * and that value picks both the title and the branch taken in save.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bookmark);
        titleBar = findViewById(R.id.edit_bookmark_title_bar);
        titleBar.setSettingVisible(true);
        titleBar.setSettingTxt(R.string.save);
        titleBar.setOnButtonListener(this);
        nameView = findViewById(R.id.edit_bookmark_name);
        urlView = findViewById(R.id.edit_bookmark_url);
        folderView = findViewById(R.id.edit_bookmark_folder);
        folderView.setOnClickListener(this);
        folder = (BookmarkInfo) getIntent().getSerializableExtra("info");
        // Without an info extra the bookmark goes into the root folder, looked up through
        // BookmarkManager.ROOT_ID.
        if (folder == null) {
            folder = BookmarkManager.getInstance().queryBookmarkInfoById(BookmarkManager.ROOT_ID);
        }
        folderView.setText(folder.name);
        // Runs after the views and the folder are set up; it is protected so a subclass can fill
        // the fields its own way.
        initContent();
    }

    protected void initContent() {
        id = getIntent().getIntExtra("id", 0);
        titleBar.setTitle(getString(id != 0 ? R.string.bookmark_edit_title : R.string.bookmark_add_title));
        nameView.setText(getIntent().getStringExtra("name"));
        urlView.setText(getIntent().getStringExtra("url"));
    }

    /** 打开文件夹选择页，选中的文件夹在 onActivityResult 里返回 */
    protected void pickFolder(String type, BookmarkInfo edited) {
        Intent intent = new Intent(this, BookmarkSavePathActivity.class);
        intent.putExtra(BookmarkSavePathActivity.TYPE, type);
        // The chosen folder is passed along so the picker can mark it.
        intent.putExtra(BookmarkSavePathActivity.SELECTED_BOOKMARK_INFO, folder);
        // An edited bookmark, when given, is sent as a one-item list under the list key; onClick
        // always passes null here.
        if (edited != null) {
            java.util.ArrayList<BookmarkInfo> list = new java.util.ArrayList<>();
            list.add(edited);
            intent.putExtra(BookmarkSavePathActivity.SELECTED_BOOKMARK_INFO_LIST, list);
        }
        startActivityForResult(intent, REQUEST_FOLDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, leaves the current folder unchanged.
        if (requestCode == REQUEST_FOLDER && resultCode == RESULT_OK && data != null) {
            folder = (BookmarkInfo) data.getSerializableExtra(BookmarkSavePathActivity.SELECTED_BOOKMARK_INFO);
            folderView.setText(folder.name);
        }
    }

    protected boolean save(String name) {
        // The URL is trimmed first, so a field holding only spaces counts as empty and nothing is
        // written.
        String url = urlView.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.getInstance().showToast(getString(R.string.bookmark_url_empty));
            return false;
        }
        // Editing re-reads the stored record by id and overwrites its name, url and parent folder;
        // if the lookup finds no record, nothing is written.
        if (id != 0) {
            BookmarkInfo info = BookmarkManager.getInstance().queryBookmarkInfoById(id);
            if (info != null) {
                info.name = name;
                info.url = url;
                info.parentId = folder.id;
                BookmarkManager.getInstance().updateBookmark(info);
            }
        } else {
            // A new bookmark sits one level below its folder, e.g. a folder at level 0 gives level
            // 1, and is stored with the type "url".
            BookmarkManager.getInstance().addBookmark(name, url, folder.id, folder.level + 1, "url");
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.common_img_back) {
            finish();
        } else if (viewId == R.id.edit_bookmark_folder) {
            pickFolder(BookmarkSavePathActivity.TYPE_ADD_BOOKMARK, null);
        } else if (viewId == R.id.common_tv_setting) {
            // The name is checked here, before save, so save only has to check the URL; finish
            // runs only when save returns true.
            String name = nameView.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.getInstance().showToast(getString(R.string.bookmark_name_empty));
            } else if (save(name)) {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // Every close, including the one after saving, plays the slide-to-the-right animation.
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
    }
}
