/*
 * Launch screen that puts a one-time privacy consent dialog and an optional splash ad in front of
 * BrowserActivity. onCreate bumps a capped launch counter, then shows the consent dialog, jumps
 * straight to the browser, or loads an ad, depending on ConfigManager flags. Accepting the dialog
 * records consent and rejoins the same ad-or-browser choice. The ad listener sends no-ad, timeout
 * and dismiss callbacks to jumpToBrowser. jumpToBrowser retargets a copy of the launching intent,
 * so its action, data and extras reach the browser, and then finishes this activity.
 */
package com.syderex.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.gyf.immersionbar.ImmersionBar;
import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.setting.PrivacyActivity;
import com.syderex.browser.utils.PermissionUtils;
import com.syderex.browser.utils.LogUtils;

public class SplashActivity extends Activity {
    private static String TAG = "SplashActivity";

    private Intent intent;
    private Context context;

    /**
     * Handed to the ad constructor as its timeout. The listener's onAdLoadTimeout callback leads
     * to jumpToBrowser.
     */
    private int adTimeout = 5000; // 超时时间
    private ATSplashAd splashAd;
    private FrameLayout adContainer;

    /**
     * Set true at the end of each onResume and cleared by each onPause. onResume calls
     * proceedOnResume only when the flag is already true on entry.
     */
    public boolean skipPending = false;

    /**
     * Same branch as the tail of onCreate: the ad is skipped when splash ads are disabled.
     */
    public void navigateNext() {
        if (!ConfigManager.getInstance().isAdSplashEnabled()) {
            jumpToBrowser();
        } else {
            loadSplashAd();
        }
    }

    /**
     * Fixed at false, so setupStatusBar skips the dark-font branch and keeps the default icons
     * over the transparent status bar.
     */
    public boolean useDarkStatusBar() {
        return false;
    }

    public void setupStatusBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this).fitsSystemWindows(false).transparentStatusBar();
        if (useDarkStatusBar()) {
            mImmersionBar.statusBarDarkFont(true, 0.2f);
        }
        mImmersionBar.init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupStatusBar();
        setContentView(R.layout.activity_splash);

        context = this;
        // Works on a clone so that the setClass and putExtra calls in jumpToBrowser do not alter
        // the intent returned by getIntent().
        intent = (Intent) getIntent().clone();

        adContainer = findViewById(R.id.adsFl);

        // The counter only grows while below 3, so the stored value stops at 3: 0→1, 1→2, 2→3, and
        // then it stays unchanged on later launches.
        int times = ConfigManager.getInstance().getOpenTimes();
        if (times < 3) {
            times += 1;
            ConfigManager.getInstance().setOpenTimes(times);
        }

        // Consent is checked first. Until it is recorded nothing else runs, and the dialog's
        // continue handler resumes the ad-or-browser choice.
        if (!ConfigManager.getInstance().isPrivacyShown()) {
            showPrivacyDialog();
            return;
        }

        if (!ConfigManager.getInstance().isAdSplashEnabled()) {
            jumpToBrowser();
            return;
        }

        loadSplashAd();
    }

    private void loadSplashAd() {
        // 初始化SplashAd对象并设置广告ID
        String adUnitId = "YOUR_SPLASH_PLACEMENT_ID";
        // Both failure paths (no ad and load timeout) and the dismiss callback end in
        // jumpToBrowser. Show and click callbacks do nothing.
        splashAd = new ATSplashAd(this, adUnitId, new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                LogUtils.log("alex", TAG + " taku splash onAdLoaded, isTimeout=" + isTimeout);
                // onDestroy nulls splashAd, so a load result that arrives after the activity is
                // finishing or destroyed is not shown.
                if(!isFinishing() && splashAd != null) {
                    splashAd.show(SplashActivity.this, adContainer);
                }
            }
            @Override
            public void onNoAdError(AdError adError) {
                LogUtils.log("alex", TAG + " taku splash onNoAdError");
                jumpToBrowser();
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                jumpToBrowser();
            }

            @Override
            public void onAdLoadTimeout() {
                LogUtils.log("alex", TAG + " taku splash onAdLoadTimeout");
                jumpToBrowser();
            }
        }, adTimeout);
        splashAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad and nulls the field, which is the null check that onAdLoaded relies on.
        if(splashAd != null) {
            splashAd.onDestory();
            splashAd = null;
        }
    }

    // Back and home keys are swallowed while the splash is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        skipPending = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are passed in full to PermissionUtils.
        PermissionUtils.handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // skipPending starts false, so the very first onResume only arms the flag and does not
        // navigate.
        if (skipPending) {
            proceedOnResume();
        }

        skipPending = true;
    }

    private void proceedOnResume() {
        // Jumps to the browser when the flag is set; otherwise it arms the flag for the next call.
        if (skipPending) {
            jumpToBrowser();
        } else {
            skipPending = true;
        }
    }

    private void jumpToBrowser() {
        // Retargets the cloned launch intent, keeping its action, data and extras.
        intent.setClass(SplashActivity.this, BrowserActivity.class);
        String action = intent.getAction();

        // Forward the launch URI to the browser unless this is a web search intent
        if (TextUtils.isEmpty(action) || !action.equals(Intent.ACTION_WEB_SEARCH)) {
            Uri mUri = intent.getData();
            if (mUri != null) {
                // A view intent for a page, for instance, reaches the browser with its URI string
                // under EXTRA_GOTO.
                intent.putExtra(BrowserActivity.EXTRA_GOTO, mUri.toString());
            }
        }

        startActivity(intent);
        // Zero enter and exit animations make the switch from splash to browser immediate.
        overridePendingTransition(0, 0);

        // Drops the full-screen state of the splash window before it finishes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        finish();
    }

    private void showPrivacyDialog() {
        // Four spans are built because the channel 6 text links each agreement twice. User spans
        // open PrivacyActivity with type user and privacy spans open it with type privacy, all
        // drawn in the toast text colour without underline.
        ClickableSpan userSpanA = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent pIntent = new Intent(SplashActivity.this, PrivacyActivity.class);
                Bundle pBundle = new Bundle();
                pBundle.putString("type", "user");
                pIntent.putExtras(pBundle);
                startActivity(pIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(SplashActivity.this.getResources().getColor(R.color.toast_txt_color));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacySpanA = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent pIntent = new Intent(SplashActivity.this, PrivacyActivity.class);
                Bundle pBundle = new Bundle();
                pBundle.putString("type", "privacy");
                pIntent.putExtras(pBundle);
                startActivity(pIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(SplashActivity.this.getResources().getColor(R.color.toast_txt_color));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan userSpanB = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent pIntent = new Intent(SplashActivity.this, PrivacyActivity.class);
                Bundle pBundle = new Bundle();
                pBundle.putString("type", "user");
                pIntent.putExtras(pBundle);
                startActivity(pIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(SplashActivity.this.getResources().getColor(R.color.toast_txt_color));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacySpanB = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent pIntent = new Intent(SplashActivity.this, PrivacyActivity.class);
                Bundle pBundle = new Bundle();
                pBundle.putString("type", "privacy");
                pIntent.putExtras(pBundle);
                startActivity(pIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(SplashActivity.this.getResources().getColor(R.color.toast_txt_color));
                ds.setUnderlineText(false);
            }
        };

        // Channel 6 gets a longer notice that names each agreement twice. Other channels get a
        // shorter permission notice with one link to each agreement.
        if (AppConfig.channel == 6) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("天马浏览器非常重视您的个人信息安全和隐私保护。我们在");
            builder.append("《用户协议》");
            builder.append("和");
            builder.append("《隐私政策》");
            builder.append("中描述了我们如何收集使用、存储和分享用户的个人信息，这些内容包括但不限于：我们收集的信息范围、使用用途；我们如何保护用户的个人信息安全；您对您的个人信息享有的权利等。如果您继续使用我们的服务，表明您理解并接受我们");
            builder.append("《用户协议》");
            builder.append("和");
            builder.append("《隐私政策》");
            builder.append("的全部内容。");
            // Each bracketed title is 6 characters long (two brackets and four characters inside),
            // so a span covers start to start + 6. Each search begins at the previous match, so
            // indexC skips the first user-agreement title and lands on its second occurrence.
            int indexA = builder.toString().indexOf("《用户协议》");
            builder.setSpan(userSpanA, indexA, indexA + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int indexB = builder.toString().indexOf("《隐私政策》", indexA);
            builder.setSpan(privacySpanA, indexB, indexB + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int indexC = builder.toString().indexOf("《用户协议》", indexB);
            builder.setSpan(userSpanB, indexC, indexC + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int indexD = builder.toString().indexOf("《隐私政策》", indexC);
            builder.setSpan(privacySpanB, indexD, indexD + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(getString(R.string.splash_privacy_title));
            dialog.setContent(builder);
            // The dialog is built without its right-hand view; decline and continue are both wired
            // below.
            dialog.setViewVisible(R.id.common_btn_right, false);
            dialog.setLeftButton(getString(R.string.splash_privacy_deny), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining kills the process and exits the VM. Consent is not recorded, so
                    // the dialog appears again on the next launch.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
            dialog.setRightButton(getString(R.string.splash_privacy_continue), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Records consent before moving on so that later launches skip the dialog,
                    // then lets the application run its post-consent setup.
                    ConfigManager.getInstance().setPrivacyShown(true);
                    ForEverApp.getInstance().onPrivacyAgreed();
                    if (!ConfigManager.getInstance().isAdSplashEnabled()) {
                        jumpToBrowser();
                        return;
                    }
                    loadSplashAd();
                }
            });
            // Swallows the back key so that back cannot dismiss the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("本个人信息保护指引将通过");
            builder.append("《用户协议》");
            builder.append("和");
            builder.append("《隐私政策》");
            builder.append("帮助您了解我们如何收集、处理个人信息。为了给您提供更好的服务，我们向您申请以下权限和信息：我们可能会申请系统设备权限、国际移动设备识别码、网络设备硬件地址、日志信息等，用于识别设备和安全风控，并申请存储权限，用于下载和缓存相关文件。上诉权限以及摄像头、相册（存储）等权限均不会默认或强制开启。您有权拒绝开启。");
            // This text holds one occurrence of each title, so only the first pair of spans is
            // set, with the same start + 6 rule.
            int indexA = builder.toString().indexOf("《用户协议》");
            builder.setSpan(userSpanA, indexA, indexA + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int indexB = builder.toString().indexOf("《隐私政策》", indexA);
            builder.setSpan(privacySpanA, indexB, indexB + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(getString(R.string.splash_privacy_title));
            dialog.setContent(builder);
            dialog.setViewVisible(R.id.common_btn_right, false);
            // Decline, continue and back-key handling match the channel 6 branch: decline kills
            // the process, continue records consent and then loads the ad or jumps.
            dialog.setLeftButton(getString(R.string.splash_privacy_deny), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
            dialog.setRightButton(getString(R.string.splash_privacy_continue), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    ConfigManager.getInstance().setPrivacyShown(true);
                    ForEverApp.getInstance().onPrivacyAgreed();
                    if (!ConfigManager.getInstance().isAdSplashEnabled()) {
                        jumpToBrowser();
                        return;
                    }
                    loadSplashAd();
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            // Nothing else runs after the dialog is shown; control resumes only from its button
            // handlers.
            dialog.show();
        }
    }
}
