/*
 * Adapts a list of FileEntry items to FileItemView rows. newView makes each row with the adapter's
 * listener, and bindView fills it.
 */
package com.syderex.browser.filelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syderex.browser.base.BaseListAdapter;

public class FileListAdapter extends BaseListAdapter<FileEntry> {

    private FileListListener listener;

    public FileListAdapter(Context context, FileListListener listener) {
        super(context);
        this.listener = listener;
    }
    
    @Override
    public void bindView(View view, final int position, final FileEntry entry) {
        // The cast holds only for views made by newView here, since each of those is a
        // FileItemView.
        FileItemView itemView = (FileItemView) view;
        itemView.bind(entry);
    }

    @Override
    public View newView(Context context, FileEntry entry,
            ViewGroup parent, int position) {
        // Every row shares the same listener, so all clicks end up in one FileListListener.
        return new FileItemView(context, listener);
    }

}
