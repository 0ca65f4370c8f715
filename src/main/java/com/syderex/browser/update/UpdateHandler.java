/*
 * Drives the app-update flow through a Handler. MSG_SHOW_TIPS and MSG_NO_UPDATE run a
 * PopupController show or hide step at 2 s and a dismiss at 4 s. MSG_NORMAL_UPDATE and
 * MSG_FORCE_UPDATE store the UpdateInfo from msg.obj, dismiss the popup after 3 s and then prompt.
 * The prompt looks in the update directory for an already downloaded package. A matching MD5 leads
 * to an install dialog; otherwise any stale file is deleted and a dialog offers to start
 * UpdateService. The force flag makes dialogs non-cancelable and turns the decline button into an
 * app exit.
 */
package com.syderex.browser.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.callback.PopupController;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.download.DownloadInfo;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.SecurityUtil;
import com.syderex.browser.utils.SysUtils;

import java.io.File;

public class UpdateHandler extends Handler {
    /**
     * The what codes run consecutively from 0 to 3; handleMessage ignores any other value.
     */
    public static final int MSG_SHOW_TIPS = 0;
    public static final int MSG_NORMAL_UPDATE = MSG_SHOW_TIPS + 1;
    public static final int MSG_NO_UPDATE = MSG_NORMAL_UPDATE + 1;
    public static final int MSG_FORCE_UPDATE = MSG_NO_UPDATE + 1;

    private Context context;
    /**
     * May be null; every popup step checks it before calling.
     */
    private PopupController callback;

    /**
     * Shared by every update message, and the latest one overwrites it. Dialogs read it only when
     * a button is clicked, so a later message changes what an open dialog downloads or installs.
     */
    private UpdateInfo updateInfo;

    public UpdateHandler(Context context) {
        this(context, null);
    }

    public UpdateHandler(Context context, PopupController callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_TIPS:
                showTipsThenDismiss();
                break;
            case MSG_NO_UPDATE:
                showNoUpdateThenDismiss();
                break;
            case MSG_NORMAL_UPDATE:
                updateInfo = (UpdateInfo) msg.obj;
                scheduleUpdateCheck(false);
                break;
            case MSG_FORCE_UPDATE:
                updateInfo = (UpdateInfo) msg.obj;
                scheduleUpdateCheck(true);
                break;
        }
    }

    private void showTipsThenDismiss() {
        // Both delays count from this call: the show step runs at 2 s and the dismiss 2 s after
        // it.
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPopupShow();
                }
            }
        }, 2000);

        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.dismiss();

                }
            }
        }, 4000);
    }

    private void startDownloadService() {
        Intent intent = new Intent(context, UpdateService.class);
        DownloadInfo info = new DownloadInfo();
        info.url = updateInfo.url;
        // Keeps the text after the last slash; for example, ".../pkg/app.apk" gives "app.apk". A
        // URL with no slash gives the whole URL, since -1 plus one is 0.
        info.fileName = updateInfo.url.substring(updateInfo.url.lastIndexOf("/") + 1);
        info.md5 = updateInfo.md5;
        intent.putExtra("DownloadInfo", info);
        ForEverApp.getInstance().startService(intent);
    }

    private void showNoUpdateThenDismiss() {
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPopupHide();
                }
            }
        }, 2000);

        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.dismiss();
                }
            }
        }, 4000);
    }

    /**
     * The force flag is captured now, while updateInfo is read only when the runnable runs 3 s
     * later. By then a newer message may have replaced it.
     */
    private void scheduleUpdateCheck(final boolean force) {
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.dismiss();
                }
                checkAndPrompt(force);
            }
        }, 3000);
    }

    private void showUpdateDialog(final boolean force) {
        final ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.update_tips), updateInfo.description);
        // The button labels depend on isAutoCheck: automatic checks use the update_* strings,
        // manual checks the manually_update_* strings.
        dialog.setNegativeButton(updateInfo.isAutoCheck ? context.getString(R.string.update_cancel) : context.getString(R.string.manually_update_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a forced update, declining exits the app; the lines after it only matter if
                // forceExit returns.
                if (force) {
                    SysUtils.forceExit();
                }
                dialog.dismiss();
                if (updateInfo.isAutoCheck) {
                    //如果是自动更新，统计提示次数+1
                    int showCount = ConfigManager.getInstance().getVersionUpdateCheck(updateInfo.version);
                    ConfigManager.getInstance().setVersionUpdateCheck(updateInfo.version, showCount + 1);
                }
            }
        });
        dialog.setPositiveButton(updateInfo.isAutoCheck ? context.getString(R.string.update_ok) : context.getString(R.string.manually_update_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //用户点击更新，启动下载service
                startDownloadService();
            }
        });
        // Forced prompts are made non-cancelable; other prompts keep the dialog's default.
        if (force) {
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    /**
     * Same layout and decline handling as showUpdateDialog, but confirming installs the package
     * already in the update directory instead of downloading it.
     */
    private void showInstallDialog(final boolean force) {
        final ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.update_tips), updateInfo.description);
        dialog.setNegativeButton(updateInfo.isAutoCheck ? context.getString(R.string.update_cancel) : context.getString(R.string.manually_update_cancel), new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                if (force) {
                    SysUtils.forceExit();
                }
                dialog.dismiss();
                if (updateInfo.isAutoCheck) {
                    int showCount = ConfigManager.getInstance().getVersionUpdateCheck(updateInfo.version);
                    ConfigManager.getInstance().setVersionUpdateCheck(updateInfo.version, showCount + 1);
                }
            }
        });

        dialog.setPositiveButton(updateInfo.isAutoCheck ? context.getString(R.string.update_ok) : context.getString(R.string.manually_update_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // 安装已下载的安装包
                String fileName = updateInfo.url.substring(updateInfo.url.lastIndexOf("/"));
                String fullName = ForEverApp.getInstance().getUpdateDir() + fileName;
                UpdateService.installApk(context, fullName);
            }
        });
        if (force) {
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    private void checkAndPrompt(final boolean force) {
        // Does nothing without a context, stored info or URL.
        if (context == null || updateInfo == null || updateInfo.url == null) {
            return;
        }
        // A normal update is offered only when isHome is null or its check() passes; a forced
        // update skips that test.
        if ((force || updateInfo.isHome == null || updateInfo.isHome.check())) {
            String fileName = updateInfo.url.substring(updateInfo.url.lastIndexOf("/"));
            String fullName = ForEverApp.getInstance().getUpdateDir() + fileName;
            File file = new File(fullName);
            if (!file.exists()) {
                showUpdateDialog(force);
                return;
            }
            // The existing file is reused only if its MD5 equals updateInfo.md5; TextUtils.equals
            // also treats two nulls as equal.
            String md5 = SecurityUtil.getFileMd5(file.getAbsolutePath());
            if (TextUtils.equals(md5, updateInfo.md5)) {
                showInstallDialog(force);
                return;
            }
            // 安装包不完整或已损坏：删除后重新提示下载
            FileUtils.delete(file);
            showUpdateDialog(force);
        }
    }
}
