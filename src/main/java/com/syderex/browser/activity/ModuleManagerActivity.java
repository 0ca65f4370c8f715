/*
 * Shows three home-page card switches (logos, news, sites) and keeps each in step with the flags
 * stored in ConfigManager. onCreate runs initView, initData and initListener in that order. Views
 * are looked up first, then each switch is set from its stored flag before any listener is
 * attached, and only then are row clicks and switch changes routed back to this activity. A row
 * click flips its switch with animation, and onCheckedChanged writes the new value to
 * ConfigManager only when it differs from the stored one. Toggling logos or news also sends a
 * statistics event.
 */
package com.syderex.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.utils.NightModeManager;
import com.syderex.browser.view.switchbutton.SwitchButton;

import java.util.HashMap;
import java.util.Map;

public class ModuleManagerActivity extends ForeverBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private SwitchButton logosSwitch;
    private SwitchButton newsSwitch;
    private SwitchButton sitesSwitch;

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out animation on every exit path, since it runs after super.finish()
        // rather than in a back-key handler.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the switch id. Each case compares with the stored flag first, so
        // re-applying the same state (for example true while ConfigManager already reports true)
        // writes nothing.
        int id = buttonView.getId();
        switch (id) {
            case R.id.sb_module_logos:
                if (isChecked != ConfigManager.getInstance().isCardLogosEnabled()) {
                    ConfigManager.getInstance().setCardLogosEnable(isChecked);
                }
                break;
            case R.id.sb_module_news:
                if (isChecked != ConfigManager.getInstance().isCardNewsEnabled()) {
                    ConfigManager.getInstance().setCardNewsEnable(isChecked);
                }
                break;
            case R.id.sb_module_sites:
                if (isChecked != ConfigManager.getInstance().isCardSitesEnabled()) {
                    ConfigManager.getInstance().setCardSitesEnable(isChecked);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Maps a row tap to its matching switch. Persisting the value is left to onCheckedChanged
        // rather than done here.
        switch (v.getId()) {
            case R.id.line_module_logos:
                toggleLogosCard();
                break;
            case R.id.line_module_news:
                toggleNewsCard();
                break;
            case R.id.line_module_sites:
                toggleSitesCard();
                break;
            default:
                break;
        }
    }

    /**
     * Runs before initListener, so setting the initial checked states here does not reach
     * onCheckedChanged.
     */
    private void initData() {
        logosSwitch.setChecked(ConfigManager.getInstance().isCardLogosEnabled());
        newsSwitch.setChecked(ConfigManager.getInstance().isCardNewsEnabled());
        sitesSwitch.setChecked(ConfigManager.getInstance().isCardSitesEnabled());
    }

    /**
     * Requires initView to have run first, because the switch fields are assigned there and would
     * be null otherwise.
     */
    private void initListener() {
        findViewById(R.id.line_module_logos).setOnClickListener(this);
        findViewById(R.id.line_module_news).setOnClickListener(this);
        findViewById(R.id.line_module_sites).setOnClickListener(this);
        logosSwitch.setOnCheckedChangeListener(this);
        newsSwitch.setOnCheckedChangeListener(this);
        sitesSwitch.setOnCheckedChangeListener(this);
    }

    private void initView() {
        logosSwitch = findViewById(R.id.sb_module_logos);
        newsSwitch = findViewById(R.id.sb_module_news);
        sitesSwitch = findViewById(R.id.sb_module_sites);
        // In night mode the two root layouts and the three rows get dark backgrounds, and the
        // switches are dimmed with a shared alpha. In day mode the layout's own resources are
        // kept.
        if(ConfigManager.getInstance().isNightMode()) {
            findViewById(R.id.root).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.ll_root).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.line_module_logos).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_module_news).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.line_module_sites).setBackgroundResource(R.drawable.common_list_row1_nightmode);
            findViewById(R.id.sb_module_news).setAlpha(NightModeManager.dimAlpha);
            findViewById(R.id.sb_module_sites).setAlpha(NightModeManager.dimAlpha);
            findViewById(R.id.sb_module_logos).setAlpha(NightModeManager.dimAlpha);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_manager);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void toggleLogosCard() {
        // The switch flips only while it is shown on screen; for a hidden switch the row tap does
        // nothing.
        if (logosSwitch.isShown()) {
            SwitchButton switchButton = logosSwitch;
            switchButton.setCheckedAnimated(!logosSwitch.isChecked());
            // Reads isChecked after the flip, so the event carries the new state. A switch that
            // was off before the tap logs Setting_cardtile_on.
            trackSettingEvent("首页卡片管理-快速访问开关", logosSwitch.isChecked() ? "Setting_cardtile_on" : "Setting_cardtile_off");
        }
    }

    private void toggleNewsCard() {
        if (newsSwitch.isShown()) {
            SwitchButton switchButton = newsSwitch;
            switchButton.setCheckedAnimated(!newsSwitch.isChecked());
            trackSettingEvent("首页卡片管理-每日热点开关", newsSwitch.isChecked() ? "Setting_cardnew_on" : "Setting_cardnew_off");
        }
    }

    private void toggleSitesCard() {
        if (sitesSwitch.isShown()) {
            SwitchButton switchButton = sitesSwitch;
            // Unlike the logos and news toggles, this one sends no statistics event.
            switchButton.setCheckedAnimated(!sitesSwitch.isChecked());
        }
    }
    /**
     * Wraps one key/value pair in a new map and sends it under the event name Setting.
     */
    private void trackSettingEvent(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        StatisticsHelper.onEventWithParams("Setting", params);
    }
}
