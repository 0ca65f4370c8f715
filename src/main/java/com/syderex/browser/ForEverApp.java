/*
 * Publishes the static instance and context at process start, loads saved settings, keeps the
 * first-open time and the WebView default user agent, and starts the download engine. When
 * isPrivacyShown is true, onCreate also runs onPrivacyAgreed. That method starts background work
 * and binds the ad-block service; once it is connected, a config update runs in the background.
 * Each file that update saves goes to the service and, for their own files, to the page-fix and
 * night-mode managers. The folder getters prefer app-specific external storage and fall back to
 * internal storage.
 */
package com.syderex.browser;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.syderex.browser.callback.FileSavedListener;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.download_refactor.DownloadTaskManager;
import com.syderex.browser.jni.NativeManager;
import com.syderex.browser.jsfix.WebpageJsFixManager;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.repository.InitConfigRepository;
import com.syderex.browser.service.AdBlockService;
import com.syderex.browser.service.IAdBlockService;
import com.syderex.browser.update.ConfigUpdateTask;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.NightModeManager;

import java.io.File;

import app.ads.AdConfig;

/**
 * The application: loads the settings at process start, records the first open and the default
 * user agent, measures the screen, and owns the app's folders.
 */
public class ForEverApp extends Application {
    /**
     * Set at the start of onCreate and null before it.
     */
    private static ForEverApp instance;
    private static Context appContext;

    public static ForEverApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before any manager starts, since code run later in onCreate may call
        // getInstance or getAppContext.
        instance = this;
        appContext = getApplicationContext();
        AppConfig.init(this);
        // The history store mirrors every change into libnative (HistoryManager), so the
        // library is loaded before anything can touch history.
        NativeManager.loadNativeLibrary();

        ConfigManager config = ConfigManager.getInstance();
        config.loadConfig();
        // 0 means no time has been stored yet, so the first launch's time is kept and is never
        // overwritten here.
        if (config.getFirstOpenTimestamp() == 0) {
            config.setFirstOpenTimestamp(System.currentTimeMillis());
        }
        String ua = WebSettings.getDefaultUserAgent(this);
        // Written only when the WebView's default user agent differs from the saved one, so an
        // unchanged agent costs no write.
        if (!TextUtils.equals(ua, config.getDefaultUa())) {
            config.setDefaultUa(ua);
        }
        // When this is false, the privacy-bound work waits until onPrivacyAgreed is called.
        if (config.isPrivacyShown()) {
            onPrivacyAgreed();
        }
        // the download engine restores its tasks and watches the network
        DownloadTaskManager.getInstance().init(this);
    }

    public ConfigManager getPreferences() {
        return ConfigManager.getInstance();
    }

    /** Starts what may run only after the user agreed to the privacy policy. */
    public void onPrivacyAgreed() {
        AdConfig.requestOaid();
        initInBackground();
        InitConfigRepository.INSTANCE.load();
        WebpageJsFixManager.getInstance().reloadRulesAsync();
        NightModeManager.getInstance().loadCustomScriptAsync();
        // The ad-block service takes the config files' new rules; the update starts once it is bound.
        bindService(new Intent(this, AdBlockService.class).setAction(AdBlockService.ACTION_BIND), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface turns the binder into the service's AIDL interface, which is a proxy
                // when the service runs in another process.
                final IAdBlockService adBlockService = IAdBlockService.Stub.asInterface(binder);
                ThreadManager.runInBackground(new ConfigUpdateTask(new FileSavedListener() {
                    @Override
                    public void onFileSaved(String fileName, File file) {
                        // A failed remote call is only logged, so the local reloads below still
                        // run for this file.
                        try {
                            adBlockService.updateRuleFile(fileName);
                        } catch (Exception e) {
                            LogUtils.error(e);
                        }
                        // Only the page-fix rules file and the eye-mode file have a local manager
                        // to reload; every other file goes only to the service.
                        if (WebpageJsFixManager.RULES_FILE_NAME.equals(fileName)) {
                            WebpageJsFixManager.getInstance().reloadRulesAsync();
                        } else if (NightModeManager.EYE_MODE_FILE_NAME.equals(fileName)) {
                            NightModeManager.getInstance().loadCustomScriptAsync();
                        }
                    }
                }));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, BIND_AUTO_CREATE);
    }

    /** Creates the app's folders, off the main thread. */
    public void initInBackground() {
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The results of mkdirs are ignored; a folder that already exists is left as it
                // is.
                new File(getImageDir()).mkdirs();
                new File(getUpdateDir()).mkdirs();
                new File(getTempDir()).mkdirs();
            }
        });
    }

    /**
     * getExternalFilesDir returns null when shared storage is not available, and the internal
     * fallback is used then.
     */
    private File externalOr(String type, File fallback) {
        File dir = getExternalFilesDir(type);
        return dir != null ? dir : fallback;
    }

    /** Saved pictures and screenshots; ends with a separator. */
    public String getImageDir() {
        // The separator is appended so callers can add a bare file name. Without external storage
        // the folder is images under the internal files directory.
        return externalOr(Environment.DIRECTORY_PICTURES, new File(getFilesDir(), "images")).getAbsolutePath() + File.separator;
    }

    /** Downloaded updates; names are appended with a leading separator. */
    public String getUpdateDir() {
        // Unlike the image and temp getters, this path has no trailing separator.
        return externalOr("update", new File(getFilesDir(), "update")).getAbsolutePath();
    }

    /** Temporary downloads; ends with a separator. */
    public String getTempDir() {
        return new File(getCacheDir(), "tmp").getAbsolutePath() + File.separator;
    }

    /**
     * Uses the external cache when available, else the internal one; the path has no trailing
     * separator.
     */
    public String getCacheDirPath() {
        File dir = getExternalCacheDir();
        return (dir != null ? dir : getCacheDir()).getAbsolutePath();
    }
}
