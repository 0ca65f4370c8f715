/*
 * Keeps the browser's settings in one process-wide singleton. Most values are read from and
 * written to the store behind ConfigWrapper, while night mode, eye mode, full screen and screen
 * lock also go straight to the "config" SharedPreferences file. A group of settings is cached in
 * fields that loadConfig fills. The setters of the stored cached values change their field only
 * after ConfigWrapper.commit() returns true, while the other getters read storage on every call.
 * Registered SettingsListeners hear about changes by key, a few setters also send app-wide
 * broadcasts, and several notify methods store nothing and only forward an event to the listeners.
 */
package com.syderex.browser.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import app.ads.AdConfig;
import com.syderex.browser.ForEverApp;
import com.syderex.browser.callback.SettingsListener;
import com.syderex.browser.constants.BrowserConstants;
import com.syderex.browser.model.bean.LoginInfo;
import com.syderex.browser.utils.ConfigWrapper;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.NightModeManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Callers reach the single instance through getInstance; the constructor loads nothing, so the
 * cached getters return the field initializers below until loadConfig has run.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static final boolean verbose = true;
    private static final boolean strictMode = false;

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object rather than a reference published before the constructor finished.
     */
    private static volatile ConfigManager instance = null;

    /**
     * The fields from here down to uaType are the cached settings that loadConfig fills; most
     * setters keep them in step with storage, while fields that are not cached are read from
     * ConfigWrapper on each call.
     */
    private int imgMode = 0;

    private int fontSize = 0;

    private boolean adBlockEnabled = true;

    private int toolbarPosition = 0;

    private int searchEngine = 1;

    private boolean nightMode = false;

    private int eyeMode = 1;

    private boolean fullScreen = false;

    private boolean screenLock = true;

    /**
     * The initializer is false while loadOpenThirdPartyApp defaults to true, so with nothing
     * stored isOpenThirdPartyApp returns false before loadConfig runs and true after it.
     */
    private boolean openThirdPartyApp = false;

    private int uaType = 0;

    /**
     * Iteration works on a snapshot, so a listener can add or remove itself during a callback and
     * setters running on ThreadManager threads can loop without a lock. add does not check for
     * duplicates, so a listener added twice is called twice until it is removed twice.
     */
    private CopyOnWriteArrayList<SettingsListener> listeners = new CopyOnWriteArrayList<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private final int loadSearchEngine() {
        // With nothing stored this gives 3, the same value resetSettings writes.
        return ConfigWrapper.getInt("SEARCH_ENGINE", 3);
    }

    private final int loadUaType() {
        return ConfigWrapper.getInt("UA_TYPE", BrowserConstants.UA_TYPE_DEFAULT);
    }

    /**
     * Has no equal-value check, so calling it again with the current mode still commits and calls
     * every listener with onIntSetting("ENABLE_IMG", imgMode).
     */
    private final void applyImgMode(final int imgMode) {
        ConfigWrapper.putInt("ENABLE_IMG", imgMode);

        // A failed commit leaves both the field and the listeners untouched, so getImgMode keeps
        // the last value that was stored.
        if (ConfigWrapper.commit()) {
            LogUtils.i(TAG, "无图模式现在值：" + imgMode);
            this.imgMode = imgMode;
            for (SettingsListener s:
                    listeners) {
                s.onIntSetting("ENABLE_IMG", imgMode);
            }
        }
    }

    private final boolean loadAdBlock() {
        return ConfigWrapper.getBoolean("ENABLE_AD_BLOCK", true);
    }

    private final void setNightMode(final boolean nightMode) {
        // Returns early on an unchanged value, so a repeated call neither rewrites storage nor
        // calls listeners nor broadcasts again.
        if (nightMode == this.nightMode) {
            return;
        }
        // The flag is committed to the "config" SharedPreferences, which is the file loadNightMode
        // reads. The ConfigWrapper.commit() result below then decides whether the field, the
        // listeners and the broadcast are updated.
        ForEverApp.getInstance().getSharedPreferences("config", Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("ENABLE_NIGHT_MODE", nightMode).commit();
        if (ConfigWrapper.commit()) {
            this.nightMode = nightMode;
            for (SettingsListener s : listeners) {
                s.onBooleanSetting("ENABLE_NIGHT_MODE", nightMode);
            }
            // The broadcast is sent only on a successful commit, and its extra carries the field
            // that was just set, so receivers see the new value.
            Intent intent = new Intent("com.syderex.browser.ACTION_NIGHT_MODE_CHANGED");
            intent.putExtra("ENABLE_NIGHT_MODE", this.nightMode);
            ForEverApp.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Runs the write and the listener calls on the caller's thread.
     */
    public final void setImgMode(final int imgMode) {
        applyImgMode(imgMode);
    }

    /**
     * The write happens inside the posted Runnable, so getImgMode called right after this may
     * still return the old value.
     */
    public final void setImgModeAsync(final int imgMode) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                applyImgMode(imgMode);
            }
        });
    }

    /**
     * The equal-value check in setNightMode runs on the posted thread, against the field as it
     * stands when the Runnable runs.
     */
    public final void setNightModeAsync(final boolean nightMode) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                setNightMode(nightMode);
            }
        });
    }

    private final int loadImgMode() {
        // Stays 0 when an int is read successfully with nothing stored, so the full-image mode is
        // the default.
        int img = 0;
        try {
            img = ConfigWrapper.getInt("ENABLE_IMG", 0);
        } catch (Exception e) {
            // the stored value may be a boolean; a disabled one maps to 2
            if (!ConfigWrapper.getBoolean("ENABLE_IMG", true)) {
                // A boolean that reads as true leaves img at 0.
                img = 2;
            }
        }
        return img;
    }

    /**
     * Like the other async setters, it returns before setEyeMode has compared or stored anything.
     */
    public final void setEyeModeAsync(final int eyeMode) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                setEyeMode(eyeMode);
            }
        });
    }

    private boolean loadNightMode() {

        // Reads the "config" file directly rather than through ConfigWrapper, so it sees what
        // setNightMode wrote there.
        SharedPreferences sharedPreferences = ForEverApp.getInstance()
                .getSharedPreferences("config", Context.MODE_MULTI_PROCESS);

        // Also assigns the field, so loadConfig's own assignment of this result stores the same
        // value a second time.
        nightMode = sharedPreferences.getBoolean("ENABLE_NIGHT_MODE", false);
        return nightMode;
    }

    private int loadEyeMode() {

        SharedPreferences sharedPreferences = ForEverApp.getInstance()
                .getSharedPreferences("config", Context.MODE_MULTI_PROCESS);

        // Defaults to 1, the same as the field initializer, so a first run gives 1 whether or not
        // loadConfig has run.
        eyeMode = sharedPreferences.getInt("EYE_MODE", 1);
        return eyeMode;
    }

    private final boolean loadOpenThirdPartyApp() {
        // Defaults to true when nothing is stored.
        return (ConfigWrapper.getBoolean("ENABLE_OPEN_THIRDPARTY_APP", true));
    }

    private final void setEyeMode(final int eyeMode) {
        // Equal values return before NightModeManager is touched.
        if (eyeMode == this.eyeMode) {
            return;
        }
        // Applied before anything is stored and whatever the later commit returns. If
        // ConfigWrapper.commit() fails, eyeMode keeps its old value, so a later call with the same
        // mode is not skipped and applies it again.
        NightModeManager.getInstance().setMode(eyeMode);

        ForEverApp.getInstance().getSharedPreferences("config", Context.MODE_MULTI_PROCESS)
                .edit().putInt("EYE_MODE", eyeMode).commit();

        if (ConfigWrapper.commit()) {
            this.eyeMode = eyeMode;
            for (SettingsListener s : listeners) {
                s.onIntSetting("EYE_MODE", eyeMode);
            }
        }
    }

    public void setChannelId(final int channelId) {
        // The commit result is ignored and no listener is called; getChannelId reads the value
        // back from storage.
        ConfigWrapper.putInt("CHANNEL_ID", channelId);
        ConfigWrapper.commit();
    }

    public void setDefaultUa(final String ua) {
        // getUa falls back to this value only when CUSTOM_UA is empty.
        ConfigWrapper.putString("DEFAULT_UA", ua);
        ConfigWrapper.commit();
    }

    public void setCustomUa(final String ua) {
        // A non-empty custom value wins in getUa over DEFAULT_UA.
        ConfigWrapper.putString("CUSTOM_UA", ua);
        ConfigWrapper.commit();
    }

    public boolean isFullScreen() {
        // Logs with an empty tag on each call, then returns the cached field.
        LogUtils.v("", "isFullScreen == " + fullScreen);
        return fullScreen;
    }

    private boolean loadFullScreen() {
        SharedPreferences sharedPreferences = ForEverApp.getInstance()
                .getSharedPreferences("config", Context.MODE_MULTI_PROCESS);

        // Also assigns the field, as loadNightMode does, and defaults to false.
        fullScreen = sharedPreferences.getBoolean("ENABLE_FULL_SCREEN",
                false);
        return fullScreen;
    }

    public final void setFullScreen(final boolean fullScreen) {
        // Returns early on an unchanged value, so no broadcast goes out in that case.
        if (fullScreen == this.fullScreen) {
            return;
        }
        ForEverApp.getInstance().getSharedPreferences("config", Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("ENABLE_FULL_SCREEN", fullScreen).commit();

        if (ConfigWrapper.commit()) {
            this.fullScreen = fullScreen;
            for (SettingsListener s : listeners) {
                s.onBooleanSetting("ENABLE_FULL_SCREEN", fullScreen);
            }
        }
        // The broadcast is sent whether or not the commit succeeded. Its extra carries the field,
        // which keeps the previous value when ConfigWrapper.commit() returned false.
        Intent intent = new Intent("com.syderex.browser.ACTION_FULL_SCREEN_CHANGED");
        intent.putExtra("ENABLE_FULL_SCREEN", this.fullScreen);
        ForEverApp.getInstance().sendBroadcast(intent);
    }

    /**
     * this function is Used to get window lock
     */
    public boolean isScreenLock() {
        LogUtils.v("", "isScreenLock == " + screenLock);
        return screenLock;
    }

    private boolean loadScreenLock() {
        SharedPreferences sharedPreferences = ForEverApp.getInstance()
                .getSharedPreferences("config",
                        Context.MODE_MULTI_PROCESS);
        // Defaults to true, matching the field initializer.
        screenLock = sharedPreferences.getBoolean("ENABLE_SCREEN_LOCK",
                true);
        return screenLock;
    }

    /**
     * this function is Used to set window lock
     *
     * @param set to set screenlock data
     */
    public final void setScreenLock(final boolean set) {
        // An unchanged value returns early, so resetSettings' setScreenLock(true) sends nothing
        // when the lock is already on.
        if (set == this.screenLock) {
            return;
        }
        ForEverApp.getInstance().getSharedPreferences("config",
                Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("ENABLE_SCREEN_LOCK", set).commit();

        if (ConfigWrapper.commit()) {
            this.screenLock = set;
            for (SettingsListener s : listeners) {
                s.onBooleanSetting("ENABLE_SCREEN_LOCK", set);
            }
        }
        // As in setFullScreen, the broadcast goes out after any commit result and carries the
        // field rather than the argument.
        Intent intent = new Intent("com.syderex.browser.ACTION_SCREEN_LOCKED");
        intent.putExtra("ENABLE_SCREEN_LOCK",
                this.screenLock);
        ForEverApp.getInstance()
                .sendBroadcast(intent);

    }

    public final void setOpenThirdPartyApp(final boolean openThirdPartyApp) {
        // Has no equal-value check, so each call commits and, on success, calls every listener.
        ConfigWrapper.putBoolean("ENABLE_OPEN_THIRDPARTY_APP", openThirdPartyApp);
        if (ConfigWrapper.commit()) {
            this.openThirdPartyApp = openThirdPartyApp;
            for (SettingsListener s : listeners) {
                s.onBooleanSetting("ENABLE_OPEN_THIRDPARTY_APP", openThirdPartyApp);
            }
        }
    }

    public boolean isOpenThirdPartyApp() {
        return openThirdPartyApp;
    }

    private final int loadFontSize() {
        // Defaults to 0, the same value resetSettings writes through setFontSize.
        return ConfigWrapper.getInt("FONT_SIZE", 0);
    }

    public final void setUaType(final int uaType) {
        // Stores only the type number; the agent strings themselves live under CUSTOM_UA,
        // DEFAULT_UA and USER_UA.
        ConfigWrapper.putInt("UA_TYPE", uaType);

        if (ConfigWrapper.commit()) {
            this.uaType = uaType;
            for (SettingsListener s:
                 listeners) {
                s.onIntSetting("UA_TYPE", uaType);
            }
        }
    }

    public final void setSearchEngine(final int searchEngine) {
        // No equal-value check: every successful commit calls the listeners with
        // onIntSetting("SEARCH_ENGINE", value).
        ConfigWrapper.putInt("SEARCH_ENGINE", searchEngine);
        if (ConfigWrapper.commit()) {
            this.searchEngine = searchEngine;
            for (SettingsListener s:
                    listeners) {
                s.onIntSetting("SEARCH_ENGINE", searchEngine);
            }
        }
    }

    public String getSource(final String id) {
        // Keys are built from the id plus a suffix, so id "abc" reads "abc_source", and a missing
        // key reads as "".
        return ConfigWrapper.getString(id + "_source", "");
    }

    public String getType(final String id) {
        return ConfigWrapper.getString(id + "_type", "");
    }

    public String getTitle(final String id) {
        return ConfigWrapper.getString(id + "_title", "");
    }

    public void setInt(String key, int value) {
        // A raw write under any key: no cached field changes and no listener is called, even if
        // the key is one that a dedicated setter handles.
        ConfigWrapper.putInt(key, value);
        ConfigWrapper.commit();
    }

    public String getString(String key) {
        // Gives "" rather than null when the key is missing.
        return ConfigWrapper.getString(key, "");
    }

    public LoginInfo getUserInfo() {
        LoginInfo loginInfo = null;
        try {
            // A missing entry yields a null string, which Gson turns into null. A parse failure is
            // swallowed, so callers get null for both missing and unreadable data and must check
            // for it.
            loginInfo = new Gson().fromJson(ConfigWrapper.getString("user_information",
                    null), LoginInfo.class);
        } catch (Exception e) {
        }
        return loginInfo;
    }

    public void setUserInfo(LoginInfo loginInfo) {
        try {
            // The object is stored as Gson JSON, the same form getUserInfo parses back.
            if (loginInfo != null) {
                ConfigWrapper.putString("user_information", new Gson().toJson(loginInfo));
            } else {
                // A null login writes null under the same key instead of JSON.
                ConfigWrapper.putString("user_information", null);
            }
            // The commit result is ignored; only an exception thrown while storing is printed.
            ConfigWrapper.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyAdToast(boolean value) {
        // Stores nothing; it only forwards the flag to each listener under "IS_AD_TOAST".
        for (SettingsListener s:
             listeners) {
            s.onBooleanSetting("IS_AD_TOAST", value);
        }
    }

    public void setSearchEngineVersion(String version) {
        ConfigWrapper.putString("search_engine_v", version);
        ConfigWrapper.commit();
    }

    public String getSearchEngineVersion() {
        // Returns null when never set, unlike getSearchEngineLastList, which returns "".
        return ConfigWrapper.getString("search_engine_v", null);
    }

    public void setSearchEngineList(String value) {
        ConfigWrapper.putString("search_engine_list", value);
        ConfigWrapper.commit();
    }

    public String getSearchEngineListValue() {
        // Null when never set, so callers must handle a missing list.
        return ConfigWrapper.getString("search_engine_list", null);
    }

    public void setSearchEngineLastList(String value) {
        ConfigWrapper.putString("search_engine_last_list", value);
        ConfigWrapper.commit();
    }

    public String getSearchEngineLastList() {
        // Gives "" when never set.
        return ConfigWrapper.getString("search_engine_last_list", "");
    }

    public boolean isHotSearchEnabled() {
        return ConfigWrapper.getBoolean("hot_search_enabled", false);
    }

    public void setHotSearchEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("hot_search_enabled", enabled);
        ConfigWrapper.commit();
    }

    public long getFirstOpenTimestamp() {
        // 0 means no first-open time has been stored yet.
        return ConfigWrapper.getLong("FIRST_OPEN_TIMESTAMP", 0);
    }

    public void setFirstOpenTimestamp(long firstOpenTimestamp) {
        ConfigWrapper.putLong("FIRST_OPEN_TIMESTAMP", firstOpenTimestamp);
        ConfigWrapper.commit();
    }

    public void setUserType() {
        // Always writes 2; there is no parameter.
        ConfigWrapper.putInt("user_type", 2);
        ConfigWrapper.commit();
    }

    public void setOnlyWifiDownload(final boolean onlyWifiDownload) {
        // Not cached: isOnlyWifiDownload reads storage each time, and listeners are called only
        // after a successful commit.
        ConfigWrapper.putBoolean("ENABLE_ONLY_WIFI_DOWNLOAD", onlyWifiDownload);
        if (ConfigWrapper.commit()) {
            for (SettingsListener s:
                    listeners) {
                s.onBooleanSetting("ENABLE_ONLY_WIFI_DOWNLOAD", onlyWifiDownload);
            }
        }
    }

    public boolean isOnlyWifiDownload() {
        // Defaults to true, the same value resetSettings writes.
        return ConfigWrapper.getBoolean("ENABLE_ONLY_WIFI_DOWNLOAD", true);
    }

    public boolean isAdBlockTipEnabled() {
        return ConfigWrapper.getBoolean("ENABLE_AD_BLOCK_TIP", true);
    }

    public final void setAdBlockTipEnabled(final boolean enabled) {
        // Kept apart from the ad-block switch itself; resetSettings sets both to true.
        ConfigWrapper.putBoolean("ENABLE_AD_BLOCK_TIP", enabled);
        if (ConfigWrapper.commit()) {
            for (SettingsListener s:
                 listeners) {
                s.onBooleanSetting("ENABLE_AD_BLOCK_TIP", enabled);
            }
        }
    }

    public boolean isAdHomeNewsEnabled() {
        // Returns false whenever AdConfig.shouldShowAd() is false, whatever is stored. The setter
        // leaves the stored flag alone, so it counts again once ads are allowed.
        if (!AdConfig.shouldShowAd())return false;
        return ConfigWrapper.getBoolean("ad_home_news_enabled", false);
    }

    public void setAdHomeNewsEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("ad_home_news_enabled", enabled);
        ConfigWrapper.commit();
    }

    public boolean isAdVideoFullEnabled() {
        // Defaults to true and, unlike isAdHomeNewsEnabled, is not gated by
        // AdConfig.shouldShowAd().
        return ConfigWrapper.getBoolean("ad_videofull_enabled", true);
    }

    public void setAdVideoFullEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("ad_videofull_enabled", enabled);
        ConfigWrapper.commit();
    }

    public boolean isAdSplashEnabled() {
        // The splash, money and login flags below all default to false and are written without
        // telling listeners.
        return ConfigWrapper.getBoolean("ad_splash_enabled", false);
    }

    public void setAdSplashEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("ad_splash_enabled", enabled);
        ConfigWrapper.commit();
    }

    public boolean isMoneyCenterEnabled() {
        return ConfigWrapper.getBoolean("money_center_enabled", false);
    }

    public void setMoneyCenterEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("money_center_enabled", enabled);
        ConfigWrapper.commit();
    }

    public boolean isMoneyBannerEnabled() {
        return ConfigWrapper.getBoolean("money_banner_enabled", false);
    }

    public void setMoneyBannerEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("money_banner_enabled", enabled);
        ConfigWrapper.commit();
    }

    public boolean isLoginEnterEnabled() {
        return ConfigWrapper.getBoolean("login_enter_enabled", false);
    }

    public void setLoginEnterEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("login_enter_enabled", enabled);
        ConfigWrapper.commit();
    }

    // stored without commit
    public void setBdOuterId(String value) {
        ConfigWrapper.putString("bd_outerid", value);
    }

    public String getBdOuterId() {
        // Gives "" when nothing has been stored.
        return ConfigWrapper.getString("bd_outerid","");
    }

    public void setSlidingBackForward(final int settingValue) {
        ConfigWrapper.putInt("SLIDING_BACK_FORWARD", settingValue);
        // No listener is called; readers pick the new mode up from storage on their next
        // getSlidingBackForward call.
        ConfigWrapper.commit();
    }

    public int getSlidingBackForward() {
        // Defaults to SLIDING_MODE_EDGE, the same constant resetSettings writes.
        return ConfigWrapper.getInt("SLIDING_BACK_FORWARD", BrowserConstants.SLIDING_MODE_EDGE);
    }

    public boolean isCardNewsEnabled() {
        // The three card flags default to true and call their listeners only after a successful
        // commit.
        return ConfigWrapper.getBoolean("CARD_NEWS_ENABLE", true);
    }

    public void setCardNewsEnable(boolean enabled) {
        ConfigWrapper.putBoolean("CARD_NEWS_ENABLE", enabled);
        if (ConfigWrapper.commit()) {
            for (SettingsListener s:
                    listeners) {
                s.onBooleanSetting("CARD_NEWS_ENABLE", enabled);
            }
        }
    }

    public boolean isCardSitesEnabled() {
        return ConfigWrapper.getBoolean("CARD_SITES_ENABLE", true);
    }

    public void setCardSitesEnable(boolean enabled) {
        ConfigWrapper.putBoolean("CARD_SITES_ENABLE", enabled);
        if (ConfigWrapper.commit()) {
            for (SettingsListener s:
                    listeners) {
                s.onBooleanSetting("CARD_SITES_ENABLE", enabled);
            }
        }
    }

    public boolean isCardLogosEnabled() {
        return ConfigWrapper.getBoolean("CARD_LOGOS_ENABLE", true);
    }

    public void setCardLogosEnable(boolean enabled) {
        ConfigWrapper.putBoolean("CARD_LOGOS_ENABLE", enabled);
        if (ConfigWrapper.commit()) {
            for (SettingsListener s:
                    listeners) {
                s.onBooleanSetting("CARD_LOGOS_ENABLE", enabled);
            }
        }
    }

    public void markEditLogoGuideShown() {
        // One-way marker: isEditLogoGuideShown turns true and no method here writes false.
        ConfigWrapper.putBoolean("IS_SHOWN_EDITLOGO_GUIDE", true);
        ConfigWrapper.commit();
    }

    public boolean isEditLogoGuideShown() {
        return ConfigWrapper.getBoolean("IS_SHOWN_EDITLOGO_GUIDE",false);
    }

    public void markSlideGuideShown() {
        ConfigWrapper.putBoolean("IS_SHOWN_SLIDE_GUIDE", true);
        ConfigWrapper.commit();
    }

    public int getUaType() {
        // Cached value filled by loadConfig and setUaType, not read from storage.
        return uaType;
    }

    public String getUa() {
        String ua = ConfigWrapper.getString("CUSTOM_UA", "");
        // TextUtils.isEmpty treats null and "" alike. With CUSTOM_UA "" and DEFAULT_UA "X", the
        // result is "X"; if both are empty the result is "".
        if (TextUtils.isEmpty(ua)) {
            ua = ConfigWrapper.getString("DEFAULT_UA", "");
        }
        return ua;
    }

    public String getDefaultUa() {
        return ConfigWrapper.getString("DEFAULT_UA", "");
    }

    public String getUserUa() {
        // Stored apart from CUSTOM_UA, though resetSettings sets both to the default agent.
        return ConfigWrapper.getString("USER_UA", "");
    }

    public void setUserUa(final String userUa) {
        ConfigWrapper.putString("USER_UA", userUa);
        ConfigWrapper.commit();
    }

    public int getVersionUpdateCheck(final String version) {
        // Each version string has its own counter: version "abc" uses key
        // "VERSION_UPDATE_CHECK_abc", which starts at 0.
        return ConfigWrapper.getInt("VERSION_UPDATE_CHECK_" + version, 0);
    }

    public void setVersionUpdateCheck(final String version, final int value) {
        ConfigWrapper.putInt("VERSION_UPDATE_CHECK_" + version, value);
        ConfigWrapper.commit();
    }

    public int getImgMode() {
        return imgMode;
    }

    public int getSearchEngine() {
        return searchEngine;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean isAdBlockEnabled() {
        return adBlockEnabled;
    }

    public int getToolbarPosition() {
        return toolbarPosition;
    }

    /**
     * Moves the toolbar and quick input row to one hand (0 middle, 1 right, 2 left), as
     * "TOOLBAR_POS" for the listeners; like getToolbarPosition it is not stored.
     */
    public void setToolbarPosition(int position) {
        // Has no equal-value check, so listeners are called on every call, even with the current
        // position.
        toolbarPosition = position;
        for (SettingsListener s : listeners) {
            s.onIntSetting(BrowserConstants.TOOLBAR_POS, position);
        }
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public int getEyeMode() {
        return eyeMode;
    }

    private final int loadToolbarPosition() {

        // Always 0, so whatever setToolbarPosition held is replaced on the next loadConfig.
        return 0;
    }

    /**
     * Reads every cached setting from storage. Until it runs, the getters backed by fields return
     * the field initializers instead. For example, getSearchEngine() gives 1 here although the
     * stored default is 3, and eyeMode starts at 1. toolbarPosition is always set to 0.
     */
    public void loadConfig() {
        imgMode = loadImgMode();

        fontSize = loadFontSize();

        uaType = loadUaType();

        adBlockEnabled = loadAdBlock();

        toolbarPosition = loadToolbarPosition();

        searchEngine = loadSearchEngine();

        // loadNightMode, loadEyeMode, loadFullScreen and loadScreenLock also assign their fields
        // themselves, so these four assignments repeat the same values.
        nightMode = loadNightMode();

        eyeMode = loadEyeMode();

        fullScreen = loadFullScreen();

        screenLock = loadScreenLock();

        openThirdPartyApp = loadOpenThirdPartyApp();
    }

    public void resetSettings() {
        // Each step goes through the normal setter, so listeners and broadcasts fire as they would
        // for a user change, subject to each setter's equal-value check.
        setFontSize(0);

        // 3 matches loadSearchEngine's default, not the field initializer of 1.
        setSearchEngine(3);

        setUaType(BrowserConstants.UA_TYPE_DEFAULT);
        // getDefaultUa reads storage on each call, so USER_UA, CUSTOM_UA and the tab view all
        // receive the same DEFAULT_UA string, and getUa then returns it.
        setUserUa(getDefaultUa());
        setCustomUa(getDefaultUa());
        TabViewManager.getInstance().setUserAgent(getDefaultUa());

        setScreenLock(true);

        setSaveAccount(true);

        setAdBlockEnabled(true);
        setAdBlockTipEnabled(true);

        setOpenThirdPartyApp(true);

        // Zeroes the counter without calling listeners, unlike addAdBlocked.
        resetAdBlockedCount();

        // Always commits and notifies, since applyImgMode has no equal-value check.
        setImgMode(0);

        setExitNeverRemind(false);
        setExitClear(false);
        setFullScreen(false);
        setSlidingBackForward(BrowserConstants.SLIDING_MODE_EDGE);
        setPrivacyModeFlag(false);
        setOnlyWifiDownload(true);

        // Night mode is switched off last: first a 100 ms delayed post, then setNightModeAsync
        // posts again. Nothing happens if it is already off, because of setNightMode's early
        // return.
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNightModeAsync(false);
            }
        }, 100);

    }

    public void addListener(final SettingsListener l) {
        // Duplicates are not rejected, so each registration leads to one callback per change.
        listeners.add(l);
    }

    public void removeListener(final SettingsListener l) {
        // Removes one occurrence only; a listener added twice stays registered once.
        listeners.remove(l);
    }

    public boolean isExitNeverRemind() {
        return ConfigWrapper.getBoolean("EXIT_NEVER_REMIND", false);
    }

    public void setExitNeverRemind(boolean exitNeverRemind) {
        ConfigWrapper.putBoolean("EXIT_NEVER_REMIND", exitNeverRemind);
        ConfigWrapper.commit();
    }

    public boolean isExitClear() {
        return ConfigWrapper.getBoolean("ENABLE_EXIT_CLEAR", false);
    }

    public void setExitClear(boolean exitClear) {
        ConfigWrapper.putBoolean("ENABLE_EXIT_CLEAR", exitClear);
        ConfigWrapper.commit();
    }

    public int getWelcomeShow(long m) {
        // The key is the prefix joined with m, so m = 5 reads "WELCOME_SHOW5", which starts at 0.
        return ConfigWrapper.getInt("WELCOME_SHOW"+String.valueOf(m), 0);
    }

    public boolean isWelcomeShown() {
        // Reads the bare "WELCOME_SHOW" key, not the suffixed counters. A missing key gives 1 and
        // so false; any other stored number gives true.
        return ConfigWrapper.getInt("WELCOME_SHOW", 1) != 1;
    }

    public void incrementWelcomeShow(long m) {
        // Read-modify-write on the suffixed key: a count of 2 under "WELCOME_SHOW5" becomes 3.
        int showTimes = getWelcomeShow(m);
        int value = showTimes + 1;
        ConfigWrapper.putInt("WELCOME_SHOW"+String.valueOf(m), value);
        ConfigWrapper.commit();
    }

    public long getCheckLiveTimestamp() {
        return ConfigWrapper.getLong("CHECK_LIVE_TIMESTAMP", 0);
    }

    public void setCheckLiveTimestamp(long timestamp) {
        ConfigWrapper.putLong("CHECK_LIVE_TIMESTAMP", timestamp);
        ConfigWrapper.commit();
    }

    public int getChannelId() {
        // -1 means no channel has been stored.
        return ConfigWrapper.getInt("CHANNEL_ID",-1);
    }

    public int getOpenTimes() {
        return ConfigWrapper.getInt("OPEN_TIMES", 0);
    }

    public void setOpenTimes(int times) {
        ConfigWrapper.putInt("OPEN_TIMES", times);
        ConfigWrapper.commit();
    }

    public String getLastRunVersion() {
        return ConfigWrapper.getString("LAST_RUN_VERSION", "");
    }

    public void setLastRunVersion(String version) {
        ConfigWrapper.putString("LAST_RUN_VERSION", version);
        ConfigWrapper.commit();
    }

    public int getDefaultBookmarkHistory() {
        return ConfigWrapper.getInt("DEFAULT_BOOKMARK_HISTORY", 0);
    }

    public void setDefaultBookmarkHistory(int value) {
        ConfigWrapper.putInt("DEFAULT_BOOKMARK_HISTORY", value);
        ConfigWrapper.commit();
    }

    public void addAdBlocked(int count, boolean refresh) {
        int total = getAdBlockedCount();
        // Adds to the stored total, so a total of 10 with count 3 stores 13.
        ConfigWrapper.putInt("AD_BLOCKED_COUNT", total + count);
        // Listeners get the added count (3 in that example), not the new total, and only when the
        // commit worked, count is positive and refresh is true. A negative count still changes the
        // total but calls no listener.
        if (ConfigWrapper.commit() && count > 0 && refresh) {
            for (SettingsListener l : listeners) {
                l.onIntSetting("AD_BLOCKED_COUNT", count);
            }
        }
    }

    public int getAdBlockedCount() {
        return ConfigWrapper.getInt("AD_BLOCKED_COUNT", 0);
    }

    public void resetAdBlockedCount() {
        // Stores 0 directly without calling listeners.
        ConfigWrapper.putInt("AD_BLOCKED_COUNT", 0);
        ConfigWrapper.commit();
    }

    public void notifyPageStarted(String url) {
        // Stores nothing; each listener gets the url under "ON_PAGE_STARTED".
        for (SettingsListener l: listeners) {
            l.onStringSetting("ON_PAGE_STARTED", url);
        }
    }

    public void notifySetDefault() {
        for (SettingsListener l: listeners) {
            // Pure events with a fixed true value; nothing is stored and repeated calls notify
            // each time.
            l.onBooleanSetting(BrowserConstants.SET_DEFAULT, true);
        }
    }

    public void notifyGotoLocalShortVideo() {
        for (SettingsListener l: listeners) {
            l.onBooleanSetting(BrowserConstants.GOTO_LOCAL_SHORTVIDEO, true);
        }
    }

    /**
     * Only listeners are called: the home logo list has reached its 24 logos.
     */
    public void onLogoListFull() {
        for (SettingsListener l: listeners) {
            l.onBooleanSetting("LOGO_LIST_FULL", true);
        }
    }

    public void markSearchEngineModified() {
        // One-way marker: nothing here writes false, so isSearchEngineModified stays true after
        // the first call.
        ConfigWrapper.putBoolean("search_engine_modified", true);
        ConfigWrapper.commit();
    }

    public boolean isSearchEngineModified() {
        return ConfigWrapper.getBoolean("search_engine_modified", false);
    }

    public boolean isHomeFilmEnabled() {
        // Gated by AdConfig.shouldShowAd() like isAdHomeNewsEnabled, so it gives false while ads
        // are off even if the stored flag is true.
        if (!AdConfig.shouldShowAd())return false;
        return ConfigWrapper.getBoolean("home_film_enabled", false);
    }

    public void setHomeFilmEnabled(boolean enable) {
        ConfigWrapper.putBoolean("home_film_enabled", enable);
        ConfigWrapper.commit();
    }

    public boolean isAdPushButton1Enabled() {
        // The push-button flags default to true and are stored without telling listeners.
        return ConfigWrapper.getBoolean(BrowserConstants.AD_PUSH_BUTTON_1, true);
    }

    public void setAdPushButton1Enabled(boolean enabled) {
        ConfigWrapper.putBoolean(BrowserConstants.AD_PUSH_BUTTON_1, enabled);
        ConfigWrapper.commit();
    }

    public boolean isAdPushButton2Enabled() {
        return ConfigWrapper.getBoolean(BrowserConstants.AD_PUSH_BUTTON_2, true);
    }

    public void setAdPushButton2Enabled(boolean enabled) {
        ConfigWrapper.putBoolean(BrowserConstants.AD_PUSH_BUTTON_2, enabled);
        ConfigWrapper.commit();
    }

    public boolean isRecPushButtonEnabled() {
        return ConfigWrapper.getBoolean(BrowserConstants.REC_PUSH_BUTTON, true);
    }

    public void setRecPushButtonEnabled(boolean enabled) {
        ConfigWrapper.putBoolean(BrowserConstants.REC_PUSH_BUTTON, enabled);
        ConfigWrapper.commit();
    }

    public void setSearchKey(String search) {
        // Despite the set prefix, nothing is stored; listeners receive the text under
        // "search_key_changed".
        for (SettingsListener s:
             listeners) {
            s.onStringSetting("search_key_changed", search);
        }
    }

    public void notifyGuideShown() {
        for (SettingsListener l: listeners) {
            // Stores nothing; each listener gets GOBACK_OR_GOFORWARD with true.
            l.onBooleanSetting(BrowserConstants.GOBACK_OR_GOFORWARD, true);
        }
    }

    public void setSearchViewPagerIndex(int index){
        ConfigWrapper.putInt("SEARCH_VIEW_PAGER_INDEX", index);
        ConfigWrapper.commit();
    }

    public int getSearchViewPagerIndex(){
        // Defaults to index 0 when never set.
        return ConfigWrapper.getInt("SEARCH_VIEW_PAGER_INDEX", 0);
    }

    public String getHomeNewsFlowType() {
        return ConfigWrapper.getString("home_news_flow_type", "kj");
    }

    public void setHomeNewsFlowType(String type) {
        ConfigWrapper.putString("home_news_flow_type", type);
        ConfigWrapper.commit();
    }

    public void setNightModeBrightness(int value) {
        ConfigWrapper.putInt("NIGHT_MODE_BRIGHTNESS", value);
        ConfigWrapper.commit();
    }

    public int getNightModeBrightness() {
        // -1 means no brightness has been saved, which keeps it apart from a stored 0.
        return ConfigWrapper.getInt("NIGHT_MODE_BRIGHTNESS", -1);
    }

    public final void setFontSize(final int fontSize) {
        // No equal-value check; the cached fontSize and the listeners change only on a successful
        // commit.
        ConfigWrapper.putInt("FONT_SIZE", fontSize);
        if (ConfigWrapper.commit()) {
            this.fontSize = fontSize;
            for (SettingsListener s:
                    listeners) {
                s.onIntSetting("FONT_SIZE", fontSize);
            }
        }
    }

    public final void setAdBlockEnabled(final boolean enabled) {
        ConfigWrapper.putBoolean("ENABLE_AD_BLOCK", enabled);
        if (ConfigWrapper.commit()) {
            // This cached field is what isAdBlockEnabled returns; loadAdBlock refills it from the
            // same key.
            adBlockEnabled = enabled;
            for (SettingsListener s:
                    listeners) {
                s.onBooleanSetting("ENABLE_AD_BLOCK", enabled);
            }
        }
    }

    public void setSaveAccount(final boolean saveAccount) {
        // Logs the requested value before writing, whatever the commit result turns out to be.
        LogUtils.d(TAG, "[account]"+saveAccount);
        ConfigWrapper.putBoolean("SAVE_ACCOUNT", saveAccount);
        if (ConfigWrapper.commit()) {
            for (SettingsListener s:
                    listeners) {
                s.onBooleanSetting("SAVE_ACCOUNT", saveAccount);
            }
        }
    }

    public void disableBottomMenuNavigate(){
        // One-way switch: isBottomMenuNavigate defaults to true and no method here writes true
        // back.
        ConfigWrapper.putBoolean("BOTTOM_MENU_NAVIGATE", false);
        ConfigWrapper.commit();
    }
    public boolean isBottomMenuNavigate(){
        return ConfigWrapper.getBoolean("BOTTOM_MENU_NAVIGATE", true);
    }

    public boolean isThanksgivingFinished() {
        return ConfigWrapper.getBoolean("GUIDEVIEW_THANKSGIVING_FINISHED", false);
    }

    public void setThanksgivingFinished(boolean value) {
        ConfigWrapper.putBoolean("GUIDEVIEW_THANKSGIVING_FINISHED", value);
        ConfigWrapper.commit();
    }

    public boolean isGuideFinished() {
        return ConfigWrapper.getBoolean("GUIDEVIEW_FINISHED", false);
    }

    public void setGuideFinished(boolean value) {
        ConfigWrapper.putBoolean("GUIDEVIEW_FINISHED", value);
        ConfigWrapper.commit();
    }

    public boolean isTabBottomEnabled() {
        return ConfigWrapper.getBoolean("tab_bottom_enabled", false);
    }

    public void setTabBottomEnabled(final boolean tabToolBarEnable) {
        // Stored without listeners, so readers see the change only when they next call
        // isTabBottomEnabled.
        ConfigWrapper.putBoolean("tab_bottom_enabled", tabToolBarEnable);
        ConfigWrapper.commit();
    }

    public String getTabList(){
        // The whole tab list is kept as one string and read back as stored, or as "" when absent.
        return ConfigWrapper.getString("TAB_LIST", "");
    }

    public void setTabList(String tabList){
        ConfigWrapper.putString("TAB_LIST", tabList);
        ConfigWrapper.commit();
    }

    public boolean isPrivacyShown() {
        return ConfigWrapper.getBoolean("PRIVACY_SHOWN", false);
    }

    public final void setPrivacyShown(final boolean value) {
            // Unlike setPrivacyModeFlag, this flag calls no listeners.
            ConfigWrapper.putBoolean("PRIVACY_SHOWN", value);
            ConfigWrapper.commit();
    }

    public void setPrivacyModeFlag(final boolean value) {
        // resetSettings turns privacy mode off through this setter, so listeners hear
        // "PRIVACY_MODE" with false.
        ConfigWrapper.putBoolean("PRIVACY_MODE", value);
        if (ConfigWrapper.commit()) {
            for (SettingsListener s:
                    listeners) {
                s.onBooleanSetting("PRIVACY_MODE", value);
            }
        }
    }

    public boolean isPrivacyMode() {
        return ConfigWrapper.getBoolean("PRIVACY_MODE", false);
    }

    public boolean isScreenshotNightMode() {
        return ConfigWrapper.getBoolean("SCREENSHOT_NIGHT_MODE", false);
    }

    public void setScreenshotNightMode(final boolean value) {
        ConfigWrapper.putBoolean("SCREENSHOT_NIGHT_MODE", value);
        ConfigWrapper.commit();
    }

    public boolean isStoragePermissionDeny() {
        // The permission-denial flags below default to false and are written without telling
        // listeners.
        return ConfigWrapper.getBoolean("permission_storage_deny", false);
    }

    public final void setStoragePermissionDeny(final boolean deny) {
        ConfigWrapper.putBoolean("permission_storage_deny", deny);
        ConfigWrapper.commit();
    }

    public void notifyHideIm() {
        for (SettingsListener s:
                listeners) {
            s.onBooleanSetting("HIDE_IM", true);
        }
    }

    public boolean isPhoneDenied() {
        return ConfigWrapper.getBoolean("permission_phone_deny", false);
    }

    public final void setPhonePermissionDeny(final boolean deny) {
        ConfigWrapper.putBoolean("permission_phone_deny", deny);
        ConfigWrapper.commit();
    }
    public boolean isLocationDenied(){
        return ConfigWrapper.getBoolean("location_denied",false);
    }
    public final void setLocationDenied(boolean deny) {
        ConfigWrapper.putBoolean("location_denied", deny);
        ConfigWrapper.commit();
    }

    public int getFullScreenAdShown() {
        // Defaults to 0 when nothing has been recorded.
        return ConfigWrapper.getInt("FULL_SCREEN_AD_SHOWN_DATA", 0);
    }

    public void setFullScreenAdShown(int shownData) {
        ConfigWrapper.putInt("FULL_SCREEN_AD_SHOWN_DATA", shownData);
        ConfigWrapper.commit();
    }

    public final void placeholder(final int placeholder) {
    }
}
