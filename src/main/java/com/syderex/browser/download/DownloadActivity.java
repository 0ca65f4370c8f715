/*
 * Lists the download tasks from DownloadTaskManager and keeps them current by acting as its
 * observer. onCreate fills a local list, in reverse of the manager's order, and then registers.
 * Later status, progress, add and delete events update that list by id and redraw it. Each row's
 * action button opens, pauses or resumes the task depending on its status, and a delete button
 * asks for confirmation first. The observer is removed again in onDestroy.
 */
package com.syderex.browser.download;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.download_refactor.DownloadItemInfo;
import com.syderex.browser.download_refactor.DownloadTaskManager;
import com.syderex.browser.download_refactor.listener.DownloadObserver;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 下载管理：列出下载任务的进度和状态，可暂停、继续、删除（可同时删除文件）、打开已完成的文件。
 */
public class DownloadActivity extends ForeverBaseActivity implements DownloadObserver, View.OnClickListener {
    /**
     * Local copy of the manager's tasks. Only the observer callbacks change it, and the adapter
     * reads it.
     */
    private final List<DownloadItemInfo> tasks = new ArrayList<>();
    private final TaskAdapter adapter = new TaskAdapter();
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // An intent extra can override the manager's Wi-Fi-only flag; the change applies to the
        // whole manager, not just this screen. Without the extra, the current value is written
        // back unchanged.
        DownloadTaskManager.getInstance().onlyWifi = getIntent().getBooleanExtra("key_only_wifi_download",
                DownloadTaskManager.getInstance().onlyWifi);
        CommonTitleBar titleBar = findViewById(R.id.download_title_bar);
        titleBar.setTitle(getString(R.string.download_title));
        titleBar.setSettingVisible(false);
        titleBar.setOnButtonListener(this);
        emptyView = findViewById(R.id.download_empty);
        ((ListView) findViewById(R.id.download_list)).setAdapter(adapter);
        ArrayList<DownloadItemInfo> all = DownloadTaskManager.getInstance().getAllTasks();
        // Fills the list through the same callback the manager uses, before registering for later
        // events.
        onTasksLoaded(all);
        DownloadTaskManager.getInstance().registerListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the manager stops calling into an activity that has been destroyed.
        DownloadTaskManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        // This is the title bar's back button. Every other click comes from a row view that
        // carries its DownloadItemInfo as a tag.
        if (v.getId() == R.id.common_img_back) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
            return;
        }
        // The tag is set in getView; both the action text and the delete view carry the row's
        // item.
        DownloadItemInfo item = (DownloadItemInfo) v.getTag();
        if (v.getId() == R.id.download_row_delete) {
            confirmDelete(item);
        } else if (item.mStatus == DownloadManager.STATUS_SUCCESSFUL) {
            open(item);
        } else if (item.mStatus == DownloadManager.STATUS_PENDING || item.mStatus == DownloadManager.STATUS_RUNNING) {
            DownloadTaskManager.getInstance().pause(item.mId);
        } else {
            DownloadTaskManager.getInstance().resume(item.mId);
        }
    }

    private void open(DownloadItemInfo item) {
        File file = new File(item.mFilePath);
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtils.getUriForFile(file), type == null ? "*/*" : type);
        // Lets the receiving app read the content URI returned by FileUtils.getUriForFile.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.getInstance().showToast(getString(R.string.download_no_app));
        }
    }

    private void confirmDelete(final DownloadItemInfo item) {
        // Starts unchecked; when ticked, the downloaded file is deleted along with the task.
        final CheckBox withFile = new CheckBox(this);
        withFile.setText(R.string.download_delete_file);
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(R.string.download_delete_content)
                .setView(withFile)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only sends the request. The row disappears later, when onTasksDeleted
                        // arrives.
                        DownloadTaskManager.getInstance().deleteTasks(new long[]{item.mId}, withFile.isChecked());
                    }
                })
                .show();
    }

    /**
     * Linear search by id. Returns null when the id is not in the list.
     */
    private DownloadItemInfo find(long id) {
        for (DownloadItemInfo item : tasks) {
            if (item.mId == id) {
                return item;
            }
        }
        return null;
    }

    private void refresh() {
        // Shows the empty view only when there are no tasks, then redraws every row.
        emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVirusScanResult(long id, int virusTag, String detectionResult, long positives) {
    }

    @Override
    public void onStatusChanged(long id, int statusCode, int reason) {
        DownloadItemInfo item = find(id);
        if (item != null) {
            // Ids not in the list are ignored, so events for unknown tasks change nothing.
            item.mStatus = statusCode;
            item.mReason = reason;
            refresh();
        }
    }

    @Override
    public void onProgressChanged(long id, long downloadBytes, long totalBytes, long scanSize) {
        DownloadItemInfo item = find(id);
        if (item != null) {
            item.mCurrentBytes = downloadBytes;
            item.mTotalBytes = totalBytes;
            refresh();
        }
    }

    @Override
    public void onTasksLoaded(ArrayList<DownloadItemInfo> loaded) {
        tasks.clear();
        if (loaded != null) {
            tasks.addAll(loaded);
            // Reversal puts the loaded tasks in the same top-first order that onTaskAdded uses. A
            // null list simply leaves the list cleared.
            Collections.reverse(tasks);
        }
        refresh();
    }

    @Override
    public void onTaskAdded(boolean auto, long id, DownloadItemInfo task) {
        // A second add for an id that is already listed is dropped.
        if (find(id) == null) {
            tasks.add(0, task);
            refresh();
        }
    }

    @Override
    public void onTasksDeleted(boolean delete, long[] tids) {
        for (long id : tids) {
            // An unknown id makes find return null, and remove(null) removes nothing because no
            // element equals null.
            tasks.remove(find(id));
        }
        refresh();
    }

    private class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return tasks.get(position).mId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.download_list_row, parent, false);
            DownloadItemInfo item = tasks.get(position);
            ((TextView) row.findViewById(R.id.download_row_name)).setText(new File(String.valueOf(item.mFilePath)).getName());
            // Shows the current size, and appends " / total" only when the total is known, meaning
            // greater than 0.
            String size = Formatter.formatFileSize(DownloadActivity.this, item.mCurrentBytes);
            if (item.mTotalBytes > 0) {
                size += " / " + Formatter.formatFileSize(DownloadActivity.this, item.mTotalBytes);
            }
            ((TextView) row.findViewById(R.id.download_row_state)).setText(getString(R.string.download_row_state, stateText(item), size));
            ProgressBar bar = row.findViewById(R.id.download_row_progress);
            bar.setMax(1000);
            // Progress is in tenths of a percent: 512 of 2048 bytes gives 512 * 1000 / 2048 = 250,
            // a quarter of the bar. An unknown total shows 0.
            bar.setProgress(item.mTotalBytes > 0 ? (int) (item.mCurrentBytes * 1000 / item.mTotalBytes) : 0);
            TextView action = row.findViewById(R.id.download_row_action);
            // Uses the same status split as onClick, so the label always names the action a tap
            // will perform.
            action.setText(item.mStatus == DownloadManager.STATUS_SUCCESSFUL ? R.string.download_open
                    : item.mStatus == DownloadManager.STATUS_PENDING || item.mStatus == DownloadManager.STATUS_RUNNING
                    ? R.string.download_pause : R.string.download_resume);
            // Rows are recycled, so the tag and listener are set on every bind to point at the
            // current item.
            action.setTag(item);
            action.setOnClickListener(DownloadActivity.this);
            View delete = row.findViewById(R.id.download_row_delete);
            delete.setTag(item);
            delete.setOnClickListener(DownloadActivity.this);
            return row;
        }
    }

    private String stateText(DownloadItemInfo item) {
        switch (item.mStatus) {
            case DownloadManager.STATUS_PENDING:
                return getString(R.string.download_state_pending);
            case DownloadManager.STATUS_RUNNING:
                return getString(R.string.download_state_running);
            case DownloadManager.STATUS_PAUSED:
                return getString(R.string.download_state_paused);
            case DownloadManager.STATUS_SUCCESSFUL:
                return getString(R.string.download_state_done);
            // Failed and any unrecognised status show the failed text.
            default:
                return getString(R.string.download_state_failed);
        }
    }
}
