/*
 * List adapter for a folder picker: each row is a single TextView that shows a folder's formatted
 * name, indented by its depth, and the selected folder is drawn in the selected state. The list
 * and the selected folder are fixed at construction, and the adapter reads the given list on every
 * call.
 */
package com.syderex.browser.bookmark;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.utils.DensityUtils;

import java.util.List;

/**
 * 文件夹选择列表：按层级缩进，当前选中的文件夹高亮。
 */
public class TreeViewAdapter extends BaseAdapter {
    private final List<BookmarkInfo> folders;
    private final Activity activity;
    private final BookmarkInfo selected;

    public TreeViewAdapter(List<BookmarkInfo> folders, Activity activity, BookmarkInfo selected) {
        this.folders = folders;
        this.activity = activity;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public BookmarkInfo getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The bookmark id doubles as the row id.
        return folders.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.bookmark_folder_row, parent, false));
        BookmarkInfo info = getItem(position);
        view.setText(BookmarkUtils.formatFolderName(info.name));
        // Left padding starts at 16dp and grows 20dp per level, e.g. level 2 gives 56dp before
        // conversion to pixels; the other paddings are kept.
        view.setPadding(DensityUtils.dip2px(activity, 16 + 20 * info.level), view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());
        // Selection is decided by equals against the folder given at construction; with a null
        // selected folder no row is marked.
        view.setSelected(info.equals(selected));
        return view;
    }
}
