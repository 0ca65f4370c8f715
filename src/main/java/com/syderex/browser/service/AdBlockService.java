/*
 * Android Service that runs the ad-block rule engine and exposes it through an IAdBlockService
 * binder. Loading the class loads the native library, and onCreate initializes AdBlockManager's
 * rules. Each binder method forwards to AdBlockManager. The three query methods catch any
 * Throwable and return false or an empty string instead, so a remote caller gets a default answer
 * rather than an exception.
 */
package com.syderex.browser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.adblock.AdBlockManager;
import com.syderex.browser.jni.NativeManager;
import com.syderex.browser.utils.LogUtils;

public class AdBlockService extends Service {
    private static final String ICON_FILE_NAME = "adblock.png";

    public static final String ACTION_BIND = "com.syderex.browser.service.adblockservice.action.bind";

    private final static String TAG = "AdBlockService";

    private Context context;

    private IAdBlockService.Stub binder = new IAdBlockService.Stub() {
        @Override
        public void killProcess() {
            try {
                // Ends the process that hosts this service, and with it the rules loaded in it.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            } catch (final Exception ignored) {
            }
        }

        public boolean isBlocked(String url, String referer) {
            boolean isBlocked = false;

            // A null URL or referer returns false without consulting AdBlockManager.
            if (null == referer || null == url) {
                return isBlocked;
            }

            try {
                isBlocked = AdBlockManager.getInstance().shouldBlock(url, referer);
            } catch (Throwable t) {
                LogUtils.error(TAG, t.toString());
            }

            return isBlocked;
        }

        public boolean isUrlBlocked(String url) {
            boolean ret = false;

            try {
                ret = AdBlockManager.getInstance().isUrlBlocked(url);
            } catch (Throwable t) {
            }

            return ret;
        }

        public String getRuleByUrl(String url) {
            if (url == null) {
                return "";
            }

            // Stays empty for a null URL or when getRule throws; a null returned by getRule is
            // passed on as is.
            String rule = "";

            try {
                rule = AdBlockManager.getInstance().getRule(url);
            } catch (Throwable t) {
            }

            return rule;
        }

        public void updateRuleFile(String rulename) throws RemoteException {
            if (!TextUtils.isEmpty(rulename)) {
                // The name is matched case-insensitively against the two rule file names, and only
                // the matching rule type is reloaded; other names are ignored. Unlike the query
                // methods, this one catches nothing.
                if (rulename.equalsIgnoreCase(AdBlockManager.URL_RULE_FILE)) {
                    AdBlockManager.getInstance().reloadRules(AdBlockManager.TYPE_URL);
                } else if (rulename.equalsIgnoreCase(AdBlockManager.CSS_RULE_FILE)) {
                    AdBlockManager.getInstance().reloadRules(AdBlockManager.TYPE_CSS);
                }
            }
        }
    };

    private void initRules() {
        AdBlockManager.getInstance().init();
    }

    static {
        // Runs once when the class is loaded, before onCreate, so the native library is in place
        // before AdBlockManager is initialized.
        NativeManager.loadNativeLibrary();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug(TAG, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = ForEverApp.getAppContext();
        initRules();
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        super.onDestroy();
    }

}
