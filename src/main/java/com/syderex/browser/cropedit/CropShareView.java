/*
 * Provides the save-and-share panel shown over the editor. show makes it visible and has
 * CropEditActivity write the canvas to share_shot.png in the image directory. Each share button
 * sends that file as a content URI, but only after finding a matching client package among the
 * installed packages. The save button writes a separate timestamped PNG and, when that save
 * completes, marks the editor saved and shows the path. reset hides the panel, restores the save
 * button and deletes the shared file in the background.
 */
package com.syderex.browser.cropedit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.ClickUtils;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.ShareUtils;
import com.syderex.browser.utils.ToastUtils;
import com.syderex.browser.statistics.StatisticsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.sprite2d.apps.pp.PainterCanvas;

public class CropShareView extends RelativeLayout implements View.OnClickListener {
    private View saveButton;
    private TextView saveTextView;
    private TextView saveDescView;
    private Context context;

    /**
     * Package names probed by the share buttons; a target counts as present if any one of its
     * listed packages is installed.
     */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_LITE_PACKAGE = "com.tencent.qqlite";
    public static final String QQ_I_PACKAGE = "com.tencent.mobileqqi";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String WEIBO_G3_PACKAGE = "com.sina.weibog3";
    public static final String WEIBO_TAB_PACKAGE = "com.sina.weibotab";

    public CropShareView(Context context) {
        this(context, null);
    }

    public CropShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    /**
     * The layout is inflated into this view itself before bindViews looks up its children.
     */
    private void init() {
        inflate(getContext(), R.layout.view_crop_share, this);
        bindViews();
    }

    private void bindViews() {
        saveButton = findViewById(R.id.btn_save);
        saveTextView = findViewById(R.id.tv_save);
        saveDescView = findViewById(R.id.tv_save_des);
        saveButton.setOnClickListener(this);
        findViewById(R.id.btn_share_back).setOnClickListener(this);
        findViewById(R.id.btn_share_wechat).setOnClickListener(this);
        findViewById(R.id.btn_share_wechat_moments).setOnClickListener(this);
        findViewById(R.id.btn_share_sina_weibo).setOnClickListener(this);
        findViewById(R.id.btn_share_qq).setOnClickListener(this);
    }

    /**
     * Returns the panel to its unsaved look and deletes the shared copy, so the next show writes a
     * fresh one. It does not clear CropEditActivity.saved.
     */
    public void reset() {
        setVisibility(View.GONE);
        saveDescView.setText("");
        saveDescView.setVisibility(INVISIBLE);
        saveTextView.setText(R.string.save_into_album);
        saveTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_album, 0, 0, 0);
        deleteShareImage();
        saveButton.setEnabled(true);
    }

    /**
     * packageName is matched exactly against every installed package. A null list counts as not
     * installed.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); ++i) {
                packageNames.add(packages.get(i).packageName);
            }
        }

        if (packageNames.contains(packageName)) {
            installed = true;
        }

        return installed;
    }

    /**
     * The save uses a null path and a null listener, so the shared file is written in the
     * background with no completion signal. It runs only when this panel sits inside a
     * CropEditActivity.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        if (getContext() instanceof CropEditActivity) {
            ((CropEditActivity) getContext()).saveImage(null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps on any button are dropped before the switch.
        if (ClickUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_save:
                saveImage();
                StatisticsHelper.onEvent("a11");
                break;
            case R.id.btn_share_wechat:
                shareWechat();
                break;
            case R.id.btn_share_wechat_moments:
                shareWechatMoments();
                break;
            case R.id.btn_share_qq:
                shareQq();
                break;
            case R.id.btn_share_sina_weibo:
                shareWeibo();
                break;
            case R.id.btn_share_back:
                reset();
                break;
        }
    }

    private void shareWechatMoments() {
        if (isAppInstalled(context, WECHAT_PACKAGE)) {
            ShareUtils.shareToWechatMoments(context, getUri());
        } else {
            showToast(R.string.wechat_client_not_installed);
        }
    }

    private void shareWechat() {
        if (isAppInstalled(context, WECHAT_PACKAGE)) {
            ShareUtils.shareToWechat(context, getUri());
        } else {
            showToast(R.string.wechat_client_not_installed);
        }
    }

    private void shareWeibo() {
        // Any of the three listed packages is enough to attempt the share.
        if (isAppInstalled(context, WEIBO_PACKAGE)
                || isAppInstalled(context, WEIBO_G3_PACKAGE)
                || isAppInstalled(context, WEIBO_TAB_PACKAGE)) {
            ShareUtils.shareToWeibo(context, getUri());
        } else {
            showToast(R.string.weibo_client_not_installed);
        }
    }

    private void shareQq() {
        if (isAppInstalled(context, QQ_PACKAGE) || isAppInstalled(context, QQ_LITE_PACKAGE)
                || isAppInstalled(context, QQ_I_PACKAGE)) {
            ShareUtils.shareToQQ(context, getUri());
        } else {
            showToast(R.string.qq_client_not_installed);
        }
    }

    private Uri getUri() {
        // Points to the same share_shot.png that CropEditActivity.saveImage writes for an empty
        // path.
        return FileUtils.getUriForFile(new File(ForEverApp.getInstance().getImageDir(), "share_shot.png"));
    }

    /**
     * Writes a timestamped PNG separate from the shared file. The save button is disabled as soon
     * as the save is queued, before it completes, and only reset enables it again.
     */
    private void saveImage() {
        final String path = ForEverApp.getInstance().getImageDir() + System.currentTimeMillis() + ".png";
        if (getContext() instanceof CropEditActivity) {
            ((CropEditActivity) getContext()).saveImage(path, new PainterCanvas.SaveListener() {
                @Override
                public void complete() {
                    // Only a finished save into the album marks the editor saved, so leaving it
                    // then skips the exit dialog; sharing or closing the panel does not.
                    CropEditActivity.saved = true;
                    saveDescView.setText(path);
                    saveDescView.setVisibility(VISIBLE);
                    saveTextView.setText(R.string.saved);
                    saveTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_crop_ok, 0, 0, 0);
                }
            });

            saveButton.setEnabled(false);
        }
    }

    private void showToast(int res) {
        ToastUtils.getInstance().show(ForEverApp.getAppContext().getString(res));
    }

    private void deleteShareImage() {
        // Deletion runs on a background thread, and a missing file is skipped.
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                String imagePath = ForEverApp.getInstance().getImageDir() + "share_shot.png";
                File file = new File(imagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }
}
