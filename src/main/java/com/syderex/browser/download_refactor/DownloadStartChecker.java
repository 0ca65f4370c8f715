/*
 * Runs the checks that come before one download, then either opens a confirmation dialog activity
 * or hands the request to DownloadTaskManager. The constructor works out the file name from
 * Content-Disposition and the URL, takes the save directory from settings, and stores itself in a
 * static field. getInstance returns that field until release clears it. startInBackground runs the
 * existing-task, space and network checks on TaskExecutor, while start runs only the space and
 * network checks on the caller's thread. Both end in launch, so setFileName, setOverwrite and
 * setUseDialog only take effect if called before then.
 */
package com.syderex.browser.download_refactor;

import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import com.syderex.browser.R;
import com.syderex.browser.download.DownloadAlertDialog;
import com.syderex.browser.download_refactor.dialog.DownloadDialog;
import com.syderex.browser.download_refactor.dialog.DownloadNetChangeDialog;
import com.syderex.browser.download_refactor.network.NetworkState;
import com.syderex.browser.download_refactor.network.NetworkMonitorHolder;
import com.syderex.browser.download_refactor.util.DownloadPathUtil;
import com.syderex.browser.download_refactor.util.DownloadUtils;
import com.syderex.browser.download_refactor.util.SmartDecode;
import com.syderex.browser.download_refactor.util.TaskExecutor;
import com.syderex.browser.downloadfolder.SettingDownloadPath;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.StorageUtils;
import com.syderex.browser.utils.ToastUtils;

import java.io.File;

/**
 * 下载前的检查
 */
public class DownloadStartChecker {

	private static final String TAG = "DownloadManagerCheck";
	/**
	 * Reserve of 60 MiB, which is 60 * 1024 * 1024 = 62,914,560 bytes, and the int product fits
	 * without overflow.
	 */
	private static final long MIN_FREE_SPACE = 60 * 1024 * 1024;

	private Context context;

	private DownloadRequest task;

	/**
	 * Holds the most recently constructed checker, since each constructor call overwrites it.
	 */
	private static DownloadStartChecker instance;

	// 是否使用弹窗： 默认false
	boolean useDialog = false;

	// 是否开始下载就暂停 ：默认false
	boolean pauseOnStart = false;

	// 是否覆盖下载： 默认false
	boolean overwrite = false;

	// 下载地址
	private String url;

	// 下载路径
	String folder;

	String referer;

	// 下载的Content-Disposition头
	String contentDisposition;

	// 文件大小
	long contentLength;

	// 下载文件名
	String fileName;

	// 保存路径
	String saveDir;

	// Constructors

	public DownloadStartChecker(final Context context, DownloadRequest task, final String url, final String folder, final String contentDisposition, long contentLength, String referer, boolean useDialog) {
		this.context = context;
		this.task = task;
		this.url = url;
		this.folder = folder;
		this.referer = referer;
		this.contentDisposition = contentDisposition;
		this.contentLength = contentLength;
		// resolveFileName reads url, folder and contentDisposition, so it must run after those
		// fields are assigned.
		this.fileName = resolveFileName();
		// saveDir is the folder chosen in Settings (下载路径); folder only affects the resolved file name.
		this.saveDir = SettingDownloadPath.getDownloadPath();
		this.useDialog = useDialog;
		instance = this;
	}

	/**
	 * 检查同一url的已有任务
	 * 任务已成功或失败且文件不存在时，删除旧任务
	 *
	 * @return 总是返回true
	 */
	private boolean checkTaskExists() {
		DownloadItemInfo info = DownloadTaskManager.getInstance().findByUrl(url);
		if (info != null) {

			// Only successful or failed tasks count as finished, so a task in any other state is
			// kept even when its file is missing.
			boolean isFinished = info.mStatus == DownloadManager.STATUS_SUCCESSFUL ||
					info.mStatus == DownloadManager.STATUS_FAILED;

			//同一请求，已结束且文件不存在时，删除旧任务以便重新下载
			if (isFinished && !new File(info.mFilePath).exists()) {
				DownloadTaskManager.getInstance().deleteTasks(new long[]{info.mId}, false);
				return true;
			}

			return true;
		}

		return true;
	}

	/**
	 * 是否空间足够
	 * 文件大小未知(<=0)、可用空间大于60M且文件小于可用空间、或文件小于可用空间减去60M时返回true
	 *
	 * @param context 上下文
	 * @param path    下载目录
	 * @param size    文件大小
	 * @return false空间不足 true则反之
	 */
	public static boolean hasEnoughSpace(Context context, String path, long size) {
		if (size <= 0) {
			//出现获取不到文件大小情况，尝试下载
			return true;
		}
		long space = StorageUtils.getAvailableSpace();
		// When space is 60 MiB or less, space minus MIN_FREE_SPACE is zero or negative, so a
		// positive size never passes the second test. For example, 50 MiB free gives -10 MiB. In
		// effect the result is true only above 60 MiB, and only for a file smaller than the space.
		if (space > MIN_FREE_SPACE && size < space) {
			return true;
		} else if (size < (space - MIN_FREE_SPACE)) {
			return true;
		}

		// On failure an alert activity shows the no-space message, and FLAG_ACTIVITY_NEW_TASK lets
		// it start from a context that is not an Activity.
		Intent intent = new Intent(context, DownloadAlertDialog.class);
		intent.putExtra("message", context.getString(R.string.download_no_available_space));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// When the context is not a ContextWrapper no alert appears, but the method still returns
		// false.
		if (context instanceof ContextWrapper) {
			((ContextWrapper) context).startActivity(intent);
		}

		return false;
	}

	/**
	 * Passes when wifi-only mode is off or wifi is connected, and otherwise opens
	 * DownloadNetChangeDialog and returns false.
	 */
	private boolean checkNetworkAllowed() {
		// The wifi requirement applies only while DownloadTaskManager.onlyWifi is true.
		if (!DownloadTaskManager.getInstance().onlyWifi) {
			return true;
		}
		if (NetworkState.getInstance().isWifiConnected()) {
			return true;
		}

		Intent intent = new Intent(context, DownloadNetChangeDialog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (context instanceof ContextWrapper) {
			((ContextWrapper) context).startActivity(intent);
		}
		return false;
	}

	private void startDownload() {

		if (overwrite) {
			NetworkMonitorHolder.getInstance().addUrl(url);
		}

		task.setShowType(overwrite ? -1 : 6);

		// The name goes through getUniqueFileName against saveDir right before it becomes the
		// destination, so a name given through setFileName is handled the same way.
		fileName = DownloadUtils.getUniqueFileName(fileName, saveDir);

		try {
			task.setDestination(saveDir, fileName);
		} catch (IllegalStateException e) {
			ToastUtils.getInstance().show(R.string.download_error);
			return;
		}
		DownloadTaskManager.getInstance().enqueue(task);
	}

	private String resolveFileName() {
		// The name comes from the Content-Disposition header and the decoded URL, and
		// buildFileName then combines it with url and folder.
		String urlFileName = SmartDecode.getFileName(contentDisposition, SmartDecode.decodeUrl(url), false);
		return DownloadPathUtil.buildFileName(url, urlFileName, folder, true);
	}

	public static DownloadStartChecker getInstance() {
		return instance;
	}

	public void startInBackground() {
		// A null or empty url logs and returns before any check runs or any thread is used.
		if (TextUtils.isEmpty(url)) {
			LogUtils.print(TAG, "params == null or url is empty!");
			return;
		}

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// checkTaskExists always returns true, so this step may only delete a finished
				// task whose file is gone, and it never stops the chain.
				if (!checkTaskExists()) {
					return;
				}

				if (!hasEnoughSpace(context, saveDir, contentLength)) {
					return;
				}

				if (!checkNetworkAllowed()) {
					return;
				}

				launch();
			}
		});
	}

	/**
	 * Unlike startInBackground, this path skips checkTaskExists and runs the checks synchronously.
	 */
	public void start() {
		if (!hasEnoughSpace(context, saveDir, contentLength)) {
			return;
		}

		if (!checkNetworkAllowed()) {
			return;
		}

		launch();
	}

	public void launch() {
		if (useDialog) {
			// In dialog mode the unique name is computed here and passed to DownloadDialog as an
			// extra, together with saveDir and contentLength.
			fileName = DownloadUtils.getUniqueFileName(fileName, saveDir);

			Intent intent = new Intent(context, DownloadDialog.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("filename", fileName);
			intent.putExtra("customFolder", saveDir);
			intent.putExtra("contentLength", contentLength);

			if (context instanceof ContextWrapper) {
				((ContextWrapper) context).startActivity(intent);
			}

		} else {
			// pauseOnStart is used only on the direct path, where it disables auto-start before
			// startDownload runs.
			if (pauseOnStart) {
				task.setAutoStart(false);
			}
			startDownload();
		}
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setUseDialog(boolean useDialog) {
		this.useDialog = useDialog;
	}

	public void release() {
		// Only the static reference is cleared; this object's fields stay as they are.
		instance = null;
	}
}
