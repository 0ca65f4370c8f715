/*
 * Shows the children of one folder at a time from the tree BookmarkManager builds. reload rebuilds
 * the list whenever the manager reports a change, the folder changes or edit mode toggles.
 * Selection is kept as a set of ids, not objects, so it survives the fresh objects each reload
 * creates and is trimmed to the ids still shown. init must be called once before use: it inflates
 * the layout, wires the list and buttons, registers with the manager and loads the root. destroy
 * unregisters the view.
 */
package com.syderex.browser.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.callback.EditStateListener;
import com.syderex.browser.callback.RefreshListener;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.view.BookmarkFolderMenu;
import com.syderex.browser.view.BookmarkPopupMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 收藏列表：一次显示一个文件夹的内容；编辑模式下可多选后删除、移动，或新建文件夹。
 */
public class BookmarkView extends LinearLayout implements View.OnClickListener, RefreshListener {
    private IBookmarkItemClick itemClick;
    private IBookmarkDeleteCallback deleteCallback;
    private EditStateListener editStateListener;
    private IBookmarkNewFolderCallback newFolderCallback;
    private TextView editBtn;
    private ListView listView;
    private View emptyView;
    private View editBar;
    private TextView checkAllBtn;
    private final List<BookmarkInfo> items = new ArrayList<>();
    /**
     * Ids of the checked rows in the current folder; cleared whenever the folder or edit mode
     * changes.
     */
    private final Set<Integer> checked = new HashSet<>();
    /**
     * The folder being shown. A stub holding only an id is enough, because reload replaces it with
     * the matching node from a fresh tree.
     */
    private BookmarkInfo currFolder;
    private boolean editing;
    /**
     * True when the tree holds nothing but the root; it decides whether the edit button is
     * enabled.
     */
    private boolean empty = true;
    /**
     * Last x of a touch on the list, kept so a long-press menu opens near the finger.
     */
    private int touchX;
    private final ItemAdapter adapter = new ItemAdapter();

    public BookmarkView(Context context) {
        super(context);
    }

    public void init(IBookmarkItemClick itemClick, IBookmarkDeleteCallback deleteCallback, EditStateListener editStateListener,
                     TextView editBtn, IBookmarkNewFolderCallback newFolderCallback) {
        this.itemClick = itemClick;
        this.deleteCallback = deleteCallback;
        this.editStateListener = editStateListener;
        this.editBtn = editBtn;
        this.newFolderCallback = newFolderCallback;
        LayoutInflater.from(getContext()).inflate(R.layout.view_bookmark, this);
        listView = findViewById(R.id.bookmark_list);
        emptyView = findViewById(R.id.bookmark_empty);
        editBar = findViewById(R.id.bookmark_edit_bar);
        checkAllBtn = findViewById(R.id.bookmark_check_all);
        checkAllBtn.setOnClickListener(this);
        findViewById(R.id.bookmark_new_folder).setOnClickListener(this);
        findViewById(R.id.bookmark_move).setOnClickListener(this);
        findViewById(R.id.bookmark_delete).setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the list still handles the touch and fires its click and
                // long-click callbacks.
                touchX = (int) event.getX();
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookmarkInfo info = items.get(position);
                if (editing) {
                    // Toggle: remove succeeds for a checked id; otherwise the id is added.
                    if (!checked.remove(info.id)) {
                        checked.add(info.id);
                    }
                    adapter.notifyDataSetChanged();
                    BookmarkView.this.itemClick.onCheckedChange();
                } else {
                    BookmarkView.this.itemClick.onClick(info);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false in edit mode gives a long press its normal handling, with no
                // menu.
                if (editing) {
                    return false;
                }
                BookmarkInfo info = items.get(position);
                if (info.isFolder()) {
                    new BookmarkFolderMenu(getContext(), info, view).showAt(touchX);
                } else {
                    new BookmarkPopupMenu(getContext(), info, view).showBelowAnchor(touchX);
                }
                return true;
            }
        });
        // Registered before the first reload so later changes reach this view. destroy removes it
        // again; until then the manager holds a reference to this view.
        BookmarkManager.getInstance().addListener(this);
        reload();
    }

    @Override
    public void onRefresh() {
        // The manager may notify from any thread, so the reload is posted to the UI thread before
        // it touches views.
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    /** 重新读取当前文件夹；文件夹已不存在时回到根 */
    private void reload() {
        List<BookmarkInfo> all = BookmarkManager.getInstance().queryBookmarkInfo();
        // The list always starts with the root, so a size of 1 means there are no bookmarks or
        // folders.
        empty = all.size() <= 1;
        int index = currFolder == null ? -1 : all.indexOf(currFolder);
        // indexOf matches by id. If the folder was deleted or none is set yet, index -1 becomes 0
        // and the root is shown; for example, after the open folder is deleted the view falls back
        // to the root.
        currFolder = all.get(Math.max(index, 0));
        items.clear();
        items.addAll(currFolder.getChildBookMarkInfo());
        List<Integer> gone = new ArrayList<>();
        for (Integer id : checked) {
            // byId builds a stub used only for the id comparison in BookmarkInfo.equals.
            if (!items.contains(byId(id))) {
                gone.add(id);
            }
        }
        checked.removeAll(gone);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? VISIBLE : GONE);
        editBar.setVisibility(editing ? VISIBLE : GONE);
        if (editBtn != null && !editing) {
            editBtn.setEnabled(!empty);
        }
        updateCheckState();
    }

    private BookmarkInfo byId(int id) {
        BookmarkInfo info = new BookmarkInfo();
        info.id = id;
        return info;
    }

    private ArrayList<BookmarkInfo> getChecked() {
        ArrayList<BookmarkInfo> list = new ArrayList<>();
        for (BookmarkInfo info : items) {
            if (checked.contains(info.id)) {
                list.add(info);
            }
        }
        return list;
    }

    public void intoNextLevel(BookmarkInfo folder) {
        currFolder = folder;
        checked.clear();
        reload();
    }

    public void goBackPrevLevel() {
        // Uses a stub with the parent's id. From the root, parentId is -2, which matches no node,
        // so reload shows the root again.
        currFolder = byId(currFolder.parentId);
        checked.clear();
        reload();
    }

    public int getCurrLevel() {
        // Level for entries created in the current folder: one below it, so 1 at the root.
        return currFolder.level + 1;
    }

    public boolean isNoBookmark() {
        return empty;
    }

    public void updateCheckState() {
        // Everything counts as checked only when the folder isn't empty and every row's id is in
        // the set.
        boolean all = !items.isEmpty() && checked.size() == items.size();
        checkAllBtn.setText(all ? R.string.bookmark_uncheck_all : R.string.bookmark_check_all);
        findViewById(R.id.bookmark_move).setEnabled(!checked.isEmpty());
        findViewById(R.id.bookmark_delete).setEnabled(!checked.isEmpty());
    }

    public void changeEditState(boolean editing) {
        this.editing = editing;
        checked.clear();
        reload();
    }

    public void switchNightModeRefresh(boolean night) {
        setBackgroundResource(night ? R.color.night_black_26 : R.color.transparent);
    }

    public void destroy() {
        BookmarkManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bookmark_check_all) {
            // Toggle: if everything is checked, the set is cleared; otherwise every row is
            // checked.
            if (checked.size() == items.size()) {
                checked.clear();
            } else {
                for (BookmarkInfo info : items) {
                    checked.add(info.id);
                }
            }
            adapter.notifyDataSetChanged();
            updateCheckState();
        } else if (id == R.id.bookmark_new_folder) {
            newFolderCallback.notifyCreateNewFolder(currFolder);
        } else if (id == R.id.bookmark_move) {
            Intent intent = new Intent(getContext(), BookmarkSavePathActivity.class);
            intent.putExtra(BookmarkSavePathActivity.TYPE, BookmarkSavePathActivity.TYPE_MOVE);
            intent.putExtra(BookmarkSavePathActivity.SELECTED_BOOKMARK_INFO, currFolder);
            // The checked rows are sent as a Serializable ArrayList; their transient children
            // aren't included.
            intent.putExtra(BookmarkSavePathActivity.SELECTED_BOOKMARK_INFO_LIST, (Serializable) getChecked());
            getContext().startActivity(intent);
            // Edit mode is ended through the listener as the move screen opens.
            editStateListener.onEditStateChanged(false);
        } else if (id == R.id.bookmark_delete) {
            List<BookmarkInfo> list = getChecked();
            // Edit mode and the selection are reset before the delete, so the reload posted from
            // the manager's notify already shows the normal list.
            editing = false;
            checked.clear();
            BookmarkManager.getInstance().deleteBookmark(list);
            deleteCallback.notifyDelete();
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The bookmark id serves as the row id.
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field, including the checkbox's visibility and checked
            // state, is set on each call.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.bookmark_list_row, parent, false);
            BookmarkInfo info = items.get(position);
            ((ImageView) row.findViewById(R.id.bookmark_row_icon)).setImageResource(
                    info.isFolder() ? R.drawable.bookmark_folder : R.drawable.icon_default);
            ((TextView) row.findViewById(R.id.bookmark_row_title)).setText(info.name);
            TextView url = row.findViewById(R.id.bookmark_row_url);
            url.setText(info.url);
            url.setVisibility(info.isFolder() ? GONE : VISIBLE);
            CheckBox box = row.findViewById(R.id.bookmark_row_check);
            box.setVisibility(editing ? VISIBLE : GONE);
            box.setChecked(checked.contains(info.id));
            return row;
        }
    }
}
