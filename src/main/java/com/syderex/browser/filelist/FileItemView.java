/*
 * Shows one file-list row and reports clicks on it. FileListAdapter creates each row with a
 * FileListListener and binds a FileEntry to it. Binding fills the name, a child count or file
 * label and an icon. A click sends the entry's path and folder flag back to the listener.
 */
package com.syderex.browser.filelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.utils.ClickUtils;
import com.syderex.browser.utils.NightModeManager;

/**
 * Inflates its layout into itself and acts as its own click listener.
 */
public class FileItemView extends RelativeLayout implements View.OnClickListener{

    private TextView nameView;
    private TextView childView;
    private ImageView iconView;

    private FileListListener listener;
    private FileEntry entry;

    public FileItemView(Context context, FileListListener listener) {
        this(context, null, listener);
    }

    public FileItemView(Context context, AttributeSet attrs, FileListListener listener) {
        super(context, attrs);
        this.listener = listener;
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches item_file's views under this RelativeLayout, so
        // the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_file,this);
        this.nameView = this.findViewById(R.id.tv_file_name);
        this.childView = this.findViewById(R.id.tv_child);
        this.iconView = this.findViewById(R.id.iv_folder);
        this.setOnClickListener(this);
    }

    /**
     * bind must run before any click reaches onClick, because onClick reads entry's path and
     * folder flag. Rebinding replaces entry, so a recycled row reports the newest data.
     */
    public void bind(FileEntry data) {
        this.entry = data;
        nameView.setText(data.name);
        if (data.isFolder) {
            // The child count fills the file_child_count format string, so a folder with 3
            // children shows that string with 3.
            childView.setText(this.getResources().getString(R.string.file_child_count, data.childCount));
            iconView.setImageResource(R.drawable.icon_folder);
        } else {
            childView.setText(getResources().getString(R.string.bookmark_file));
            iconView.setImageResource(R.drawable.icon_file);
        }
        // In night mode the icon alpha is set to NightModeManager.dimAlpha, else back to full.
        if (ConfigManager.getInstance().isNightMode()){
            iconView.setAlpha(NightModeManager.dimAlpha);
        } else {
            iconView.setAlpha(NightModeManager.fullAlpha);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too soon after the one before, as judged by ClickUtils.isFastClick, are
        // dropped without reaching the listener.
        if (ClickUtils.isFastClick()){
            return;
        }
        // The listener decides what to do with the path; the row only passes the folder flag
        // along.
        listener.refreshListItems(entry.path,entry.isFolder);
    }
}
