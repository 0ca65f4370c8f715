/*
 * Lets the user pick a destination folder for bookmarks. onCreate reads the current save path, the
 * bookmarks being edited and a type from the intent. It then builds a folder-only list from all
 * bookmarks, minus the edited entries and their descendant folders, and hands it to
 * TreeViewAdapter. A tap either returns the chosen folder to the caller through setResult or, for
 * the move type, moves the bookmarks under it. initData must run before initViews, since the
 * adapter is created there.
 */
package com.syderex.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookmarkSavePathActivity extends ForeverBaseActivity implements View.OnClickListener {
	private static final String TAG = BookmarkSavePathActivity.class.getSimpleName();
	private ListView treeView;
	private TreeViewAdapter treeViewAdapter;
	private CommonTitleBar titleBar;
	/** 修改书签需改之后的保存路径 */
	private BookmarkInfo savePathBookmarkInfo;
	/** 修改书签需要修改之前的书签信息*/
	private List<BookmarkInfo> bookMarkInfoList;
	private String type;
	public static final String TYPE = "type";
	/**新建文件以及修改书签选取保存路径用到的type*/
	public static final String TYPE_MOVE = "type_move";
	public static final String TYPE_NEW_FOLDER = "type_new_folder";
	public static final String TYPE_EDIT_FOLDER = "type_modify_folder";
	public static final String TYPE_ADD_BOOKMARK = "type_add_bookmark";
	
	public static final String SELECTED_BOOKMARK_INFO = "info";
	public static final String SELECTED_BOOKMARK_INFO_LIST = "info_list";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_save_path_layout);
		initData();
		initViews();
		setListeners();
	}
	
	
	/**
	 * The new-folder, edit-folder and add-bookmark types only report the picked folder back; other
	 * types act on bookMarkInfoList here.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BookmarkInfo selectedBookmarkInfo = treeViewAdapter.getItem(position);
			if (type.equals(TYPE_EDIT_FOLDER)  || type.equals(TYPE_NEW_FOLDER) || type.equals(TYPE_ADD_BOOKMARK)) {
				Intent data = new Intent();
				data.putExtra(SELECTED_BOOKMARK_INFO, selectedBookmarkInfo);
				if(type.equals(TYPE_EDIT_FOLDER)) {
					// Only edit-folder also returns the edited list, so the caller gets both the
					// target and what to change.
					data.putExtra(SELECTED_BOOKMARK_INFO_LIST, (Serializable) bookMarkInfoList);
				}
				setResult(RESULT_OK, data);
				finish();
				return;
			}
			// Without a list from the intent there is nothing to move, so the tap is ignored and
			// the screen stays open.
			if (bookMarkInfoList == null) {
				return;
			}
			changeMarkSavePath(selectedBookmarkInfo);
		}

	};
	/**
	 * 修改书签保存路径
	 */
	private void changeMarkSavePath(BookmarkInfo savePathBookmarkInfo) {
		/** 目标层级过深时不移动文件夹，只移动书签*/
		if (savePathBookmarkInfo.level > 10) {
			// When the target is deeper than level 10, folders are dropped and only plain
			// bookmarks move. For example, a target at level 11 with two folders and one url moves
			// just the url and shows a toast.
			List<BookmarkInfo> folders = BookmarkManager.getInstance().getFolders(bookMarkInfoList);
			if(!folders.isEmpty()) {
				bookMarkInfoList.removeAll(folders);				
				ToastUtils.getInstance().showToast(getString(R.string.cannot_create_folder_tip));
			}
		} 
		// Only the move type changes storage; any other type reaching this point just closes the
		// screen.
		if (type.equals(TYPE_MOVE)) {
			BookmarkManager.getInstance().changeBookmarkSavePath(savePathBookmarkInfo, bookMarkInfoList);
		}
		finish();
	}
	
	private void initData() {
		savePathBookmarkInfo = (BookmarkInfo) getIntent().getSerializableExtra(SELECTED_BOOKMARK_INFO);
		if(savePathBookmarkInfo == null) {
			// Falls back to the first queried entry, so the query must return at least one item,
			// or get(0) throws.
			savePathBookmarkInfo = BookmarkManager.getInstance()
			.queryBookmarkInfo().get(0);
		}
		// May be null when the caller passes no list; filterBookmarks and onItemClick both check
		// for that.
		bookMarkInfoList = (List<BookmarkInfo>) getIntent().getSerializableExtra(SELECTED_BOOKMARK_INFO_LIST);
		type = getIntent().getStringExtra(TYPE);
		List<BookmarkInfo> list = BookmarkManager.getInstance().queryBookmarkInfo();
		filterBookmarks(list);
	}
	/**删除所有文件，获取文件夹，并且由最上层向下删除孩子
	 */
	private void filterBookmarks(List<BookmarkInfo> list) {
		long start = System.currentTimeMillis();
		BookmarkInfo bookMark = null;
		if (bookMarkInfoList != null && bookMarkInfoList.size() == 1) {
			bookMark = bookMarkInfoList.get(0);
		}
		// The copy is pruned while the original stays whole for walking parent-child links;
		// removing entries of type "url" leaves only the other types.
		List<BookmarkInfo> cloneList = new ArrayList<BookmarkInfo>(list);
		Iterator<BookmarkInfo> iterator = list.iterator();
		while (iterator.hasNext()) {
			BookmarkInfo info = iterator.next();
			if ("url".equals(info.type)) {
				cloneList.remove(info);
			}
		}
		if (bookMark != null) {
			// With exactly one edited entry it is handled directly; otherwise each entry in the
			// list is pruned in turn.
			deleteModifyChildFolders(list, cloneList, bookMark);
		} else if (bookMarkInfoList != null){
			for (BookmarkInfo bookMarkInfo : bookMarkInfoList) {
				deleteModifyChildFolders(list, cloneList, bookMarkInfo);
			}
		}
		treeViewAdapter = new TreeViewAdapter(cloneList, this, savePathBookmarkInfo);
		long end = System.currentTimeMillis();
		LogUtils.d(TAG, "耗时" + (end - start));
	}

	/**
	 * 删除编辑的书签
	 * @param bookmarkInfos 所有的Bookmark
	 * @param bookMarkInfo 需要编辑的bookMark
	 */
	private void deleteModifyChildFolders(List<BookmarkInfo> bookmarkInfos, List<BookmarkInfo> cloneBookmarks,
			BookmarkInfo bookMarkInfo) {
		// Finds the edited entry in the full list and removes it from the copy. It then recurses
		// through its children, so folder A holding B holding C removes all three. A leaf returns
		// at once.
		for (int i = 0 ; i < bookmarkInfos.size(); i++) {
			BookmarkInfo bookmarkInfo = bookmarkInfos.get(i);
			if (bookmarkInfo.equals(bookMarkInfo)) {
				if (bookmarkInfo.getChildBookMarkInfo().size() == 0) {
					cloneBookmarks.remove(bookmarkInfo);
					return;
				}
				cloneBookmarks.remove(bookmarkInfo);
				deleteChildrenBookmark(bookmarkInfos, cloneBookmarks, bookmarkInfo.getChildBookMarkInfo());
			}
		}
	}

	private void deleteChildrenBookmark(List<BookmarkInfo> bookmarkInfos, List<BookmarkInfo> cloneBookmarks,
			List<BookmarkInfo> childBookmarkInfos) {
		// Matches each child against the full list by equals and recurses, so each tree level
		// costs a scan of all bookmarks per child.
		for (BookmarkInfo bookmarkInfo : bookmarkInfos) {
				for (BookmarkInfo child : childBookmarkInfos) {
					if (child.equals(bookmarkInfo)) {
						deleteModifyChildFolders(bookmarkInfos, cloneBookmarks, child);
				}
			}
		}
	}

	private void initViews() {
		treeView = (ListView) findViewById(R.id.bookmark_save_path_listView);
		treeView.setAdapter(treeViewAdapter);
		titleBar = (CommonTitleBar) findViewById(R.id.bookmark_save_path_title_bar);
		titleBar.setTitle(getString(R.string.bookmark_select_path));
		titleBar.setSettingVisible(false);
		if (ConfigManager.getInstance().isNightMode()) {
			findViewById(R.id.ll_root).setBackgroundResource(R.color.night_black_26);
		}
	}

	private void setListeners() {
		treeView.setOnItemClickListener(mOnItemClickListener);
			titleBar.setOnButtonListener(this);
	}
	@Override
	public void onClick(final View view) {
		// Only the title bar's back button is handled; it closes without returning a result.
		if (view.getId() == R.id.common_img_back) {
			finish();
		}
	}
}
