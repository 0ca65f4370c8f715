/*
 * Downloads an update package with the system DownloadManager and starts the installer once the
 * file checks out. onHandleIntent takes the DownloadInfo extra, stores its file name and MD5 in
 * fields, and queues the download into the app's update folder. The constructor registers a
 * completion receiver on the application. When that receiver sees the stored download id finish
 * successfully with a matching file MD5, it opens the package installer. The fields are shared
 * between the worker thread and the receiver, so the receiver depends on onHandleIntent having
 * already run.
 */
package com.syderex.browser.update;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.download.DownloadInfo;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.SecurityUtil;

import java.io.File;

public class UpdateService extends IntentService {

	public UpdateService() {
		this("UpdateService");
	}

	public UpdateService(String name) {
		super(name);

		// The receiver is registered with the application rather than the service, so it still
		// hears the broadcast after the service stops itself; it unregisters on the first matching
		// broadcast.
		initDownloader();
	}

	private DownloadManager downloadManager;
	private DownloadStatusQuery downloadStatus;
	private DownloadCompleteReceiver downloadReceiver;

	private void initDownloader() {
		downloadManager = (DownloadManager) ForEverApp.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
		downloadStatus = new DownloadStatusQuery(downloadManager);

		downloadReceiver = new DownloadCompleteReceiver();
		ForEverApp.getInstance().registerReceiver(downloadReceiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}


	class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Completion broadcasts for other downloads carry other ids and are ignored; -1 is the
			// fallback when the extra is missing.
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
				// 本次下载已结束，此接收器不再需要
				ForEverApp.getInstance().unregisterReceiver(this);
				// The receiver is already unregistered, so a failed download or an MD5 mismatch
				// ends without installing and without waiting further.
				if (downloadStatus.getStatus(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
					String file = ForEverApp.getInstance().getUpdateDir() + File.separator + fileName;

					if (TextUtils.equals(SecurityUtil.getFileMd5(file), md5)) {
						installApk(context, file);
					}
				}
			}
		}
	}

	/**
	 * Returns false without starting anything when the file is missing, empty or not a regular
	 * file. NEW_TASK is required because the context may not be an Activity, and the read grant
	 * lets the installer open the content URI.
	 */
	public static boolean installApk(Context context, String saveFileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(saveFileName);
		if (!(file.length() > 0 && file.exists() && file.isFile())) {
			return false;
		}
		intent.setDataAndType(FileUtils.getUriForFile(file), "application/vnd.android.package-archive");

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		context.startActivity(intent);
		return true;
	}

	private long downloadId;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private String fileName;
	private String md5;


	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents without a DownloadInfo extra are dropped.
		if (intent == null || intent.getSerializableExtra("DownloadInfo") == null) {
			return;
		}

		try {
			DownloadInfo dInfo = (DownloadInfo) intent.getSerializableExtra("DownloadInfo");
			// A later intent overwrites these fields, and the receiver reads whichever values are
			// current when the download completes.
			fileName = dInfo.fileName;
			md5 = dInfo.md5;
			String url = dInfo.url;

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			// the app's update folder, where UpdateHandler looks for the package too
			request.setDestinationUri(Uri.fromFile(new File(ForEverApp.getInstance().getUpdateDir(), fileName)));
			request.setTitle(fileName);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The download stays out of the Downloads app, but the notification set above still
			// shows progress and completion under this title.
			request.setVisibleInDownloadsUi(false);

			// The receiver matches completion broadcasts against the id that enqueue returns.
			downloadId = downloadManager.enqueue(request);

		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}
}
