/*
 * Settings screen that shows the browser's stored preferences and lets the user change them. It
 * reads current values from the ConfigManager singleton into labels and switches, and opens
 * single-choice dialogs or a search-engine popup whose click listeners write the choice back to
 * ConfigManager. It also sends a statistics event and sometimes applies the change at once through
 * TabViewManager. It registers itself as a SettingsListener so int and boolean changes reported by
 * ConfigManager refresh the matching label or switch through ThreadManager.post. onCreate must run
 * initView before initListener, because the listeners are attached to the switch fields that
 * initView assigns; onResume then calls initData each time the screen returns to the front.
 */
package com.syderex.browser.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.activity.ModuleManagerActivity;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.callback.SettingsListener;
import com.syderex.browser.common.ui.SingleChoiceDialog;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.common.ui.EnginePopup;
import com.syderex.browser.constants.BrowserConstants;
import com.syderex.browser.downloadfolder.SettingDownloadPath;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.search.SearchEngineManager;
import com.syderex.browser.searchengine.bean.SearchEngineList;
import com.syderex.browser.searchengine.bean.SearchEngineVo;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.JsonUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.NightModeManager;
import com.syderex.browser.utils.SimpleAnimationListener;
import com.syderex.browser.utils.SysUtils;
import com.syderex.browser.view.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One object serves as the row click handler, the switch change handler and the ConfigManager
 * settings callback, so each handler branches on the view id or setting key.
 */
public class SettingActivity extends ForeverBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,SettingsListener{

    /**
     * Tag used only for the full-screen debug log in onBooleanSetting.
     */
    private static final String logTag = "SettingActivity";

    /**
     * When the launching intent carries this action, onCreate runs a scale animation on the
     * sliding-type row to draw the eye to it.
     */
    public static final String emphasizeSlidingAction = "com.syderex.browser.ACTION_EMPHASIZE_SLIDING";

    /**
     * If a screen that this one started returns this result code, onActivityResult closes this
     * screen as well, so one result can unwind both screens.
     */
    public static final int resultCodeFinish = 256;

    /**
     * Value labels shown beside each row, assigned in initView; they are updated both by the
     * dialog listeners and by the ConfigManager callbacks.
     */
    private TextView fontSizeText;
    private TextView slidingTypeText;
    private TextView searchEngineText;
    private TextView uaTypeText;
    /**
     * Rebuilt on every showSearchEngineDialog call; createSearchEngineItems uses it as the outer
     * instance for EnginePopup.EngineItem, so it must be assigned before the items are built.
     */
    private EnginePopup searchEngineDialog;

    private RelativeLayout thirdAppLine;
    private SwitchButton thirdAppSwitch;
    private SwitchButton wifiSwitch;

    /**
     * Parsed from the JSON string that ConfigManager returns; it stays at its previous value, null
     * at first, when parsing throws.
     */
    private SearchEngineList searchEngineLists;
    private CommonTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById in initView and
        // initListener reads from it.
        setContentView(R.layout.activity_setting);
        initView();
        initListener();

        // getAction() may be null for a plain launch; calling equals on the constant keeps that
        // case from throwing.
        if (emphasizeSlidingAction.equals(getIntent().getAction())) {
            View v = findViewById(R.id.sliding_type);
            emphasizeView(v);
        }
    }

    /**
     * After an 800 ms delay, scales the view from 1x to 1.5x over 1000 ms, then from 1.5x back to
     * 1x over another 1000 ms, about 2.8 s in all. The four-argument ScaleAnimation pivots at the
     * view's top-left corner, so the row grows toward the bottom-right.
     */
    private void emphasizeView(final View v) {
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Animation scaleUp = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f);
                scaleUp.setDuration(1000);
                scaleUp.setAnimationListener(new SimpleAnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        // Starting the shrink at 1.5x matches where the grow ended, so the view
                        // doesn't visibly jump even though the first animation keeps no fill
                        // state.
                        Animation scaleDown = new ScaleAnimation(1.5f, 1, 1.5f, 1);
                        scaleDown.setDuration(1000);
                        v.startAnimation(scaleDown);
                    }
                });
                v.startAnimation(scaleUp);
            }
        }, 800);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback so ConfigManager stops updating the labels of a destroyed
        // screen.
        ConfigManager.getInstance().removeListener(this);
    }

    /**
     * Each known key maps to one label refresh, posted through ThreadManager rather than applied
     * directly; the values are final so the Runnables can capture them. Keys not listed here are
     * ignored.
     */
    @Override
    public void onIntSetting(final String key, final int value) {
        if (key.equals("FONT_SIZE")) {
            ThreadManager.post(new Runnable() {

                @Override
                public void run() {
                    updateFontSizeText(value);
                }
            });
        } else if (key.equals("SLIDING_BACK_FORWARD")) {
            ThreadManager.post(new Runnable() {

                @Override
                public void run() {
                    updateSlidingTypeText(value);
                }
            });
        } else if (key.equals("UA_TYPE")) {
            ThreadManager.post(new Runnable() {

                @Override
                public void run() {
                    updateUaTypeText(value);
                }
            });
        } else if (key.equals("SEARCH_ENGINE")) {
            ThreadManager.post(new Runnable() {

                @Override
                public void run() {
                    updateSearchEngineText(value);
                }
            });
        }
    }

    @Override
    public void onBooleanSetting(final String key, final boolean enabled) {
        // Full-screen changes go to both the window, via SysUtils, and the title bar, so the two
        // stay consistent. The third-party switch is set to the reported value; if that fires
        // onCheckedChanged, the equality check there stops the same value being written back.
        if (key.equals("ENABLE_FULL_SCREEN")) {
            ThreadManager.post(new Runnable() {

                @Override
                public void run() {

                    LogUtils.debug(logTag, "set full screen " + enabled);
                    SysUtils.setFullScreen(SettingActivity.this, enabled);
                    titleBar.setFullScreen(enabled);
                }
            });
        } else if (key.equals("ENABLE_OPEN_THIRDPARTY_APP")) {
            ThreadManager.post(new Runnable() {

                @Override
                public void run() {
                    thirdAppSwitch.setChecked(enabled);
                }
            });
        }
    };

    /**
     * No label on this screen depends on a string setting, so string changes need no handling.
     */
    @Override
    public void onStringSetting(String key, String value) {

    }

    /**
     * ConfigManager stores font size as -1, 0 or 1 for small, medium and large; any other value
     * leaves the label as it was.
     */
    private void updateFontSizeText(int size) {
        switch (size) {
        case -1:
            fontSizeText.setText(R.string.setting_font_size_min);
            break;
        case 0:
            fontSizeText.setText(R.string.setting_font_size_mid);
            break;
        case 1:
            fontSizeText.setText(R.string.setting_font_size_max);
            break;
        }
    }

    /**
     * The stored sliding mode is one of the BrowserConstants modes; an unknown value leaves the
     * label unchanged.
     */
    private void updateSlidingTypeText(int type) {
        switch (type) {
        case BrowserConstants.SLIDING_MODE_OFF:
            slidingTypeText.setText(R.string.setting_sliding_type_close);
            break;
        case BrowserConstants.SLIDING_MODE_EDGE:
            slidingTypeText.setText(R.string.setting_sliding_type_border);
            break;
        case BrowserConstants.SLIDING_MODE_ALL:
            slidingTypeText.setText(R.string.setting_sliding_type_fullscreen);
            break;
        }
    }

    /**
     * The stored UA type is one of the four BrowserConstants UA types; an unknown value leaves the
     * label unchanged.
     */
    private void updateUaTypeText(int type) {
        switch (type) {
        case BrowserConstants.UA_TYPE_DEFAULT:
            uaTypeText.setText(R.string.custom_ua_default);
            break;
        case BrowserConstants.UA_TYPE_PC:
            uaTypeText.setText(R.string.custom_ua_pc);
            break;
        case BrowserConstants.UA_TYPE_IPHONE:
            uaTypeText.setText(R.string.custom_ua_ios);
            break;
        case BrowserConstants.UA_TYPE_CUSTOM:
            uaTypeText.setText(R.string.custom_ua_custom);
            break;
        }
    }

    /**
     * The popup position indexes the engine list sorted the same way as in
     * createSearchEngineItems, and ConfigManager stores that index rather than the engine name. If
     * the list is null or the position is out of range, the catch blocks skip both the label
     * update and the setSearchEngine call, so the old choice stays in effect.
     */
    private AdapterView.OnItemClickListener searchEngineItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                List<SearchEngineVo> engList = SearchEngineManager.getInstance().getEngineList();
                Collections.sort(engList);
                SearchEngineVo vo = engList.get(position);
                searchEngineText.setText(vo.getEngineName());
                ConfigManager.getInstance().setSearchEngine(position);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Resolves a stored index against the sorted engine list. For example, 2 shows the name of the
     * third engine in sort order. Any failure is only printed, and the label keeps its earlier
     * text.
     */
    private void updateSearchEngineText(int position) {
        try {
            List<SearchEngineVo> engList = SearchEngineManager.getInstance().getEngineList();
            Collections.sort(engList);
            SearchEngineVo vo = engList.get(position);
            searchEngineText.setText(vo.getEngineName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog position doubles as the UA type constant, so the item order in showUaDialog must
     * match those constants. Each fixed choice applies its user agent to the tabs at once; the
     * custom choice opens an edit dialog instead. The position is stored even when it matches no
     * case.
     */
    private AdapterView.OnItemClickListener uaItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            String str = null;
            switch (position) {
            case BrowserConstants.UA_TYPE_DEFAULT:
                uaTypeText.setText(R.string.custom_ua_default);
                // Default restores whatever user agent ConfigManager reports as the default, not a
                // fixed string.
                TabViewManager.getInstance().setUserAgent(ConfigManager.getInstance().getDefaultUa());
                str = "Setting_UA_defult";
                break;
            case BrowserConstants.UA_TYPE_PC:
                uaTypeText.setText(R.string.custom_ua_pc);
                TabViewManager.getInstance()
                        .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/123.0.0.0 Safari/537.36");
                str = "Setting_UA_pc";
                break;
            case BrowserConstants.UA_TYPE_IPHONE:
                uaTypeText.setText(R.string.custom_ua_ios);
                TabViewManager.getInstance()
                        .setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 16_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.6 Mobile/15E148 Safari/604.1");
                str = "Setting_UA_iphne";
                break;
            case BrowserConstants.UA_TYPE_CUSTOM:
                uaTypeText.setText(R.string.custom_ua_custom);
                showCustomUaDialog();
                str = "Setting_UA_custom";
                break;
            }

            // str stays null only when the position matched no case; then no statistics event is
            // sent, though setUaType below still runs.
            if (null != str) {
                // 统计设置事件
                trackSettingEvent("设置代理统计", str);
            }
            ConfigManager.getInstance().setUaType(position);
        }
    };

    /**
     * Builds one label for each entry of SEARCH_ENGINE_ICONS by reading element 1 of its int array
     * as a string resource id. Entries whose array is null or shorter than two are skipped, and
     * the order follows the map's iteration order.
     */
    private String[] getLabels() {
        List<String> list = new ArrayList<String>();
        Map<String, int[]> data = BrowserConstants.SEARCH_ENGINE_ICONS;
        Iterator iter = data.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (null != entry) {
                if (null != entry.getValue() && ((int[]) entry.getValue()).length >= 2)
                    list.add(getResources().getString(((int[]) entry.getValue())[1]));
            }
        }
        String[] labels = new String[list.size()];
        list.toArray(labels);
        return labels;
    }

    /**
     * Dialog positions 0, 1 and 2 become stored font sizes -1, 0 and 1, the inverse of
     * toDialogIndex; other positions change nothing and send no event.
     */
    private AdapterView.OnItemClickListener fontSizeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String str = null;
            switch (position) {
            case 0:
                LogUtils.debug("FONT_SIZE", "小");
                fontSizeText.setText(R.string.setting_font_size_min);
                ConfigManager.getInstance().setFontSize(-1);
                str = "Setting_fontsize_small";
                break;
            case 1:
                LogUtils.debug("FONT_SIZE", "中");
                fontSizeText.setText(R.string.setting_font_size_mid);
                ConfigManager.getInstance().setFontSize(0);
                str = "Setting_fontsize_middle";
                break;
            case 2:
                LogUtils.debug("FONT_SIZE", "大");
                fontSizeText.setText(R.string.setting_font_size_max);
                ConfigManager.getInstance().setFontSize(1);
                str = "Setting_fontsize_big";
                break;
            }

            if (null != str) {
                // 统计设置事件
                trackSettingEvent("设置-字体统计", str);
            }
        }
    };

    // ConfigManager中值到dialog索引值的映射
    private int toDialogIndex(int cmIndex) {
        // Maps a stored font size to a dialog row: -1 gives 0, 0 gives 1 and 1 gives 2. Any other
        // stored value, such as 5, falls back to 0, so the small row is shown checked.
        if (cmIndex == -1)
            return 0;
        if (cmIndex == 0)
            return 1;
        if (cmIndex == 1)
            return 2;
        return 0;
    }

    /**
     * Sorts the engine list in place and makes one popup item for each engine with a non-null
     * name, using its name and picture. If an exception is thrown, the items built so far are
     * returned, which may be an empty list.
     */
    private ArrayList<EnginePopup.EngineItem> createSearchEngineItems() {
        LogUtils.debug("SearchEnginMansger", "SearchFrame-onSetSearchEngin()-createItems()");
        ArrayList<EnginePopup.EngineItem> dataSet = new ArrayList<>();
        try {
            List<SearchEngineVo> engineList = SearchEngineManager.getInstance().getEngineList();
            Collections.sort(engineList);
            for (SearchEngineVo vo : engineList) {
                if (vo != null && vo.getEngineName() != null) {
                    dataSet.add(searchEngineDialog.new EngineItem(vo.getEngineName(), vo
                            .getEnginePic()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataSet;
    }

    /**
     * Parses the JSON engine list held by ConfigManager; a parse failure is printed and leaves
     * searchEngineLists unchanged.
     */
    private void loadSearchEngines() {
        String engineStr = ConfigManager.getInstance().getSearchEngineListValue();
        try {
            searchEngineLists = JsonUtils.fromJson(engineStr, SearchEngineList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For sliding modes the dialog position is the stored value itself, because showSlidingDialog
     * passes the stored mode as the checked index. The dialog's item order must therefore match
     * the BrowserConstants modes.
     */
    private AdapterView.OnItemClickListener slidingItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String str = null;
            switch (position) {
            case BrowserConstants.SLIDING_MODE_OFF:
                slidingTypeText.setText(R.string.setting_sliding_type_close);
                str = "Setting_sliding_off";
                break;
            case BrowserConstants.SLIDING_MODE_EDGE:
                slidingTypeText.setText(R.string.setting_sliding_type_border);
                str = "Setting_sliding_edge";
                break;
            case BrowserConstants.SLIDING_MODE_ALL:
                slidingTypeText.setText(R.string.setting_sliding_type_fullscreen);
                str = "Setting_sliding_all";
                break;
            }

            if (null != str) {
                // 统计设置事件
                trackSettingEvent("设置-滑屏方式", str);
            }
            // Stored for every position, even one that matched no case and sent no event.
            ConfigManager.getInstance().setSlidingBackForward(position);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code is ignored, and this screen stays open.
        if (resultCode == resultCodeFinish) {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every way this screen closes, including back and resultCodeFinish, goes through finish, so
     * all of them play the slide-to-right exit. The transition must be set right after
     * super.finish() to take effect.
     */
    @Override
    public void finish() {
        super.finish();

        // This exit slides the opposite way to the right-to-left entry used when the sub-screens
        // below are opened.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
    }

    /**
     * Makes a new popup each time, with the stored engine index as the checked row. The field must
     * be assigned before createSearchEngineItems runs, because that method builds the items
     * through it.
     */
    public void showSearchEngineDialog() {
        searchEngineDialog = new EnginePopup(this);
        int checkedItem = ConfigManager.getInstance().getSearchEngine();
        searchEngineDialog.setItems(createSearchEngineItems(), checkedItem);
        searchEngineDialog.setOnItemClickListener(searchEngineItemClickListener);
        searchEngineDialog.show();
    }

    /**
     * Opens the ad-block screen without overriding the transition, unlike the other sub-screens,
     * so the default window animation plays.
     */
    private void openAdBlockSetting() {
        StatisticsHelper.onEvent("Ad_blocking_setting");
        Intent intent = new Intent(SettingActivity.this, AdBlockSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the new wifi-only flag as an app-wide broadcast through the application context, with
     * the boolean under key_only_wifi_download, so download code can react without a direct
     * reference to this screen.
     */
    private void sendOnlyWifiBroadcast(boolean wifi) {
        Intent intent = new Intent(
                "com.syderex.browser.ACTION_DOWNLOAD_ONLY_WIFI");
        intent.putExtra("key_only_wifi_download", wifi);
        ForEverApp.getInstance().sendBroadcast(intent);
    }

    /**
     * Writes only when the new state differs from the stored one. Setting a switch in code to its
     * stored value, as initData and onBooleanSetting do, therefore causes no write and no
     * broadcast.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
        case R.id.sb_open_third_app:
            // 是否开启调起第三方功能
            boolean old3rdState = ConfigManager.getInstance().isOpenThirdPartyApp();
            if (isChecked != old3rdState) {
                ConfigManager.getInstance().setOpenThirdPartyApp(isChecked);
            }
            break;
        case R.id.sb_wifi_download:
            // 是否仅在WIFI下下载
            boolean oldWifiOnly = ConfigManager.getInstance().isOnlyWifiDownload();
            if (isChecked != oldWifiOnly) {
                ConfigManager.getInstance().setOnlyWifiDownload(isChecked);
                // The broadcast is sent only when the wifi-only flag actually changes, after the
                // new value is stored.
                sendOnlyWifiBroadcast(isChecked);
            }
            break;
        }
    }

    private void openClearData() {
        Intent intent = new Intent(SettingActivity.this, ClearDataActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void openSetDefaultBrowser() {
        Intent intent = new Intent(SettingActivity.this, SetDefaultBrowserActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Asks for confirmation before restoring defaults. On OK, only the sliding label is set here,
     * to the edge mode; the other labels change only if ConfigManager reports the reset through
     * the listener methods.
     */
    private void showRecoverSettingDialog() {

        final ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this,
                R.string.tips,
                R.string.recover_setting_content);
        dialog.setNegativeButton(getString(R.string.cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StatisticsHelper.onEvent("Setting_resset_ok");
                        dialog.dismiss();
                        // The label is set before resetSettings runs, so it shows edge mode even
                        // if no callback for the sliding key arrives.
                        slidingTypeText.setText(R.string.setting_sliding_type_border);
                        ConfigManager.getInstance().resetSettings();
                    }
                });
        dialog.show();
    }

    private void openRecommend() {
        StatisticsHelper.onEvent("Setting_recommend_click");
        Intent intent = new Intent(SettingActivity.this, RecommendPushActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void openFeedback() {
        StatisticsHelper.onEvent("Setting_feedback_click");
        Intent intent = new Intent(SettingActivity.this, FeedBackActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Each tap builds a new version-check dialog and sends the update-click statistics event
     * first.
     */
    private void showUpdateDialog() {
        StatisticsHelper.onEvent("Setting_update_click");
        CheckVersionDialog mCheckVersionDialog = new CheckVersionDialog(SettingActivity.this);
        mCheckVersionDialog.show();
    }

    /**
     * The checked row comes from toDialogIndex, because the stored font values -1 to 1 are not row
     * indexes.
     */
    private void showFontSizeDialog() {
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setItems(
                new String[] { getString(R.string.setting_font_size_min),
                        getString(R.string.setting_font_size_mid),
                        getString(R.string.setting_font_size_max) },
                toDialogIndex(ConfigManager.getInstance().getFontSize()));
        dialog.setOnItemClickListener(fontSizeItemClickListener);
        dialog.show();
    }

    /**
     * Unlike the font dialog, the stored sliding mode is passed straight in as the checked row.
     */
    private void showSlidingDialog() {
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setItems(
                new String[] { getString(R.string.setting_sliding_type_close),
                        getString(R.string.setting_sliding_type_border),
                        getString(R.string.setting_sliding_type_fullscreen) },
                ConfigManager.getInstance().getSlidingBackForward());
        dialog.setOnItemClickListener(slidingItemClickListener);
        dialog.show();
    }

    private void openAdPush() {
        StatisticsHelper.onEvent("Setting_ad_push_click");
        Intent intent = new Intent(SettingActivity.this, AdPushActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Item order here must match the UA type constants, because both the checked row and the
     * listener treat the position as the type.
     */
    private void showUaDialog() {
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setItems(
                new String[] {
                        getString(R.string.custom_ua_default),
                        getString(R.string.custom_ua_pc),
                        getString(R.string.custom_ua_ios),
                        getString(R.string.custom_ua_custom) },
                        ConfigManager.getInstance().getUaType());
        dialog.setOnItemClickListener(uaItemClickListener);
        dialog.show();
    }

    /**
     * Runs on every onResume, so values changed in other screens show when the user returns. The
     * switch listeners were attached in onCreate, so setChecked here reaches onCheckedChanged,
     * where the equality check stops any write. addListener is reached on every resume, while
     * removeListener runs only in onDestroy.
     */
    private void initData() {
        loadSearchEngines();
        int slidingType = ConfigManager.getInstance().getSlidingBackForward();
        int uaType = ConfigManager.getInstance().getUaType();
        int searchEngine = ConfigManager.getInstance().getSearchEngine();
        int fontSize = ConfigManager.getInstance().getFontSize();
        // 实例化当前开启第三方功能值
        boolean enable3rd = ConfigManager.getInstance().isOpenThirdPartyApp();
        updateUaTypeText(uaType);
        updateFontSizeText(fontSize);
        updateSlidingTypeText(slidingType);
        updateSearchEngineText(searchEngine);
        ConfigManager.getInstance().addListener(this);
        thirdAppSwitch.setChecked(enable3rd);
        wifiSwitch.setChecked(ConfigManager.getInstance().isOnlyWifiDownload());
        showVersionName();
    }

    /**
     * Every row routes to onClick. The third-party row toggles its switch from there, while the
     * two switches report through onCheckedChanged.
     */
    private void initListener() {
        findViewById(R.id.line_search_engine).setOnClickListener(this);
        findViewById(R.id.line_font_size).setOnClickListener(this);
        findViewById(R.id.line_sliding_type).setOnClickListener(this);
        findViewById(R.id.line_feedback).setOnClickListener(this);
        findViewById(R.id.line_ad_block).setOnClickListener(this);
        findViewById(R.id.line_clear_data).setOnClickListener(this);
        findViewById(R.id.line_recover_setting).setOnClickListener(this);
        findViewById(R.id.line_set_default_browser).setOnClickListener(this);
        findViewById(R.id.line_download_path).setOnClickListener(this);
        findViewById(R.id.line_set_user_agent).setOnClickListener(this);
        findViewById(R.id.line_version).setOnClickListener(this);
        findViewById(R.id.line_home_card_manager).setOnClickListener(this);
        findViewById(R.id.line_recomend).setOnClickListener(this);
        findViewById(R.id.line_ad_push).setOnClickListener(this);
        thirdAppSwitch.setOnCheckedChangeListener(this);
        wifiSwitch.setOnCheckedChangeListener(this);
        thirdAppLine.setOnClickListener(this);
    }

    /**
     * Reads this package's version name through the package manager and shows it on the version
     * row. If the package can't be found, the error is logged and the row keeps its layout text.
     */
    private void showVersionName() {
        PackageInfo info = null;
        String versionName;

        try {
            info = ForEverApp.getInstance().getPackageManager().getPackageInfo(
                    ForEverApp.getInstance().getPackageName(), 0);
            versionName = info.versionName;
            TextView tv_version = (TextView) findViewById(R.id.tv_version);
            tv_version.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(e);
        }
    }

    /**
     * Binds the view fields, builds the clickable agreement text and applies night-mode
     * backgrounds. It runs only from onCreate, so a night-mode change made while this screen is
     * open shows only after it is recreated.
     */
    private void initView() {
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        fontSizeText = (TextView) findViewById(R.id.tv_font_size);
        slidingTypeText = (TextView) findViewById(R.id.tv_sliding_type);
        searchEngineText = (TextView) findViewById(R.id.tv_search_engine);
        uaTypeText = (TextView) findViewById(R.id.tv_ua_type);
        thirdAppSwitch = (SwitchButton) findViewById(R.id.sb_open_third_app);
        wifiSwitch = (SwitchButton) findViewById(R.id.sb_wifi_download);
        thirdAppLine = (RelativeLayout) findViewById(R.id.line_open_third_app);
        // 先显示
        findViewById(R.id.line_re).setVisibility(View.VISIBLE);
        findViewById(R.id.line_recomend).setVisibility(View.VISIBLE);
        findViewById(R.id.line_push).setVisibility(View.VISIBLE);
        findViewById(R.id.line_ad_push).setVisibility(View.VISIBLE);

        // Both spans open PrivacyActivity, and the "type" extra selects the document: "user" here
        // and "privacy" below. updateDrawState gives the link the toast text color and removes the
        // underline.
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SettingActivity.this, PrivacyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "user");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.toast_txt_color));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SettingActivity.this, PrivacyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "privacy");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.toast_txt_color));
                ds.setUnderlineText(false);
            }
        };

        SpannableStringBuilder clickBuilder = new SpannableStringBuilder();
        clickBuilder.append("《用户协议》");
        clickBuilder.append("和");
        clickBuilder.append("《隐私政策》");
        clickBuilder.append("说明");

        // Each bracketed title is six characters: two brackets plus four characters. The user span
        // covers 0 to 6, the one-character joiner sits at 6, and the privacy span covers 7 to 13.
        // Searching from userTitleIndex finds the second title after the first.
        int userTitleIndex = clickBuilder.toString().indexOf("《用户协议》");
        clickBuilder.setSpan(userAgreementSpan, userTitleIndex, userTitleIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyTitleIndex = clickBuilder.toString().indexOf("《隐私政策》", userTitleIndex);
        clickBuilder.setSpan(privacyPolicySpan, privacyTitleIndex, privacyTitleIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.setting_privacy_title)).setText(clickBuilder);
        ((TextView) findViewById(R.id.setting_privacy_title)).setMovementMethod(LinkMovementMethod.getInstance());

        // In night mode, the spacers and every row get dark backgrounds, and the third-party
        // switch is dimmed with the shared alpha; the wifi switch keeps its normal alpha.
        if (ConfigManager.getInstance().isNightMode()) {
            findViewById(R.id.root_setting).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.space_1).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.space_2).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.space_3).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.space_4).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.line_font_size).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_sliding_type).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_search_engine).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_open_third_app).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_download_path).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_ad_block).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_clear_data).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_set_user_agent).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_set_default_browser).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_feedback).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_version).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_home_card_manager).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_recover_setting).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_recomend).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_ad_push).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            thirdAppSwitch.setAlpha(NightModeManager.dimAlpha);
        }
    }

    /**
     * Locks the screen to portrait on each resume, then reloads all values through initData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Routes each row tap by view id; ids not listed here do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.line_search_engine:
            showSearchEngineDialog();
            break;
        case R.id.line_font_size:
            showFontSizeDialog();
            break;
        case R.id.line_sliding_type:
            showSlidingDialog();
            break;
        case R.id.line_feedback:
            openFeedback();
            break;
        case R.id.line_ad_block:
            openAdBlockSetting();
            break;
        case R.id.line_open_third_app:
            // The switch is toggled only while it and all its ancestors are visible; the animated
            // toggle then reaches onCheckedChanged, which stores the new state.
            if (thirdAppSwitch.isShown()) {
                thirdAppSwitch.setCheckedAnimated(!thirdAppSwitch.isChecked());
            }
            break;
        case R.id.line_clear_data:
            openClearData();
            break;
        case R.id.line_recover_setting:
            showRecoverSettingDialog();
            break;
        case R.id.line_recomend:
            openRecommend();
            break;
        case R.id.line_set_default_browser:
            openSetDefaultBrowser();
            break;
        case R.id.line_download_path:
            openDownloadPath();
            break;
        case R.id.line_version:
            showUpdateDialog();
            break;
        case R.id.line_set_user_agent:
            showUaDialog();
            break;
        case R.id.line_ad_push:
            openAdPush();
            break;
        case R.id.line_home_card_manager:
            openModuleManager();
            break;
        }
    }

    /**
     * Sends one "Setting" event whose map holds a single entry, the category as key and the chosen
     * option as value.
     */
    private void trackSettingEvent(String id, String str) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(id, str);
        StatisticsHelper.onEventWithParams("Setting", map);
    }

    private void openDownloadPath() {
        Intent intent = new Intent(SettingActivity.this, SettingDownloadPath.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Builds an edit dialog from three custom layouts, prefilled with the current user agent and
     * with the cursor at its end. The current value is saved as the user UA and applied to the
     * tabs before the user confirms, so Cancel leaves that value active. OK stores and applies
     * whatever text was entered, including an empty string.
     */
    private void showCustomUaDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this);
        dialog.setBottomLayout(R.layout.view_bottom_bar);
        dialog.setTitleLayout(R.layout.view_title);
        dialog.setCenterLayout(R.layout.view_custom_ua_center);
        final EditText editText = (EditText) dialog.findViewById(R.id.et_title);
        editText.requestFocus();
        TextView title = (TextView) dialog.findViewById(R.id.tv_edit);
        TextView ok = (TextView) dialog.findViewById(R.id.tv_add);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        ok.setText(getString(R.string.ok));
        cancel.setText(getString(R.string.cancel));
        title.setText(getString(R.string.custom_ua_title));

        String ua = ConfigManager.getInstance().getUa();
        editText.setText(ua);
        // The cursor goes after the last character, so the user can append to the current string
        // at once.
        editText.setSelection(ua.length());
        ConfigManager.getInstance().setUserUa(ua);
        TabViewManager.getInstance().setUserAgent(ua);
        editText.setHint(getString(R.string.custom_ua_input_hint));
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                String str = editText.getText().toString();
                // The entered text is saved both as the user UA and as the custom UA, then applied
                // to the tabs.
                ConfigManager.getInstance().setUserUa(str);
                ConfigManager.getInstance().setCustomUa(str);
                TabViewManager.getInstance().setUserAgent(str);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the home-card module manager with the same right-to-left slide used by the other
     * sub-screens.
     */
    private void openModuleManager() {
        Intent intent = new Intent(SettingActivity.this, ModuleManagerActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

}
