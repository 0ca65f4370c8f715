/*
 * Settings screen that shows the ad-block switch stored in ConfigManager and the number of ads
 * blocked so far. The switch is filled from the stored value before its listeners are attached,
 * and onCheckedChanged writes any new value. The count is read again on every onResume, and
 * finish() slides the screen back out.
 */
package com.syderex.browser.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.view.switchbutton.SwitchButton;

/**
 * 广告拦截设置: the ad-block switch and the count of blocked ads.
 */
public class AdBlockSettingActivity extends ForeverBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private SwitchButton adBlockSwitch;
    private TextView blockedCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_block_setting);
        adBlockSwitch = (SwitchButton) findViewById(R.id.sb_ad_block);
        blockedCountView = (TextView) findViewById(R.id.tv_ad_block_count);
        // Night mode only changes the background and the row drawable; the day look comes from the
        // layout.
        if (ConfigManager.getInstance().isNightMode()) {
            findViewById(R.id.root).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.line_ad_block_switch).setBackgroundResource(R.drawable.common_list_row1_nightmode);
        }
        // Filled before the listeners are set, so restoring the stored value stores nothing.
        adBlockSwitch.setChecked(ConfigManager.getInstance().isAdBlockEnabled());
        findViewById(R.id.line_ad_block_switch).setOnClickListener(this);
        findViewById(R.id.iv_ad_block_back).setOnClickListener(this);
        adBlockSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the count is current whenever the user comes back to this
        // screen.
        blockedCountView.setText(getString(R.string.ad_block_count, ConfigManager.getInstance().getAdBlockedCount()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes only when the value differs from the stored one, so a repeated callback stores
        // nothing.
        if (isChecked != ConfigManager.getInstance().isAdBlockEnabled()) {
            ConfigManager.getInstance().setAdBlockEnabled(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_ad_block_switch:
                // The whole row acts as the switch: it flips the switch to the opposite of its
                // shown state.
                adBlockSwitch.setCheckedAnimated(!adBlockSwitch.isChecked());
                break;
            case R.id.iv_ad_block_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish(), so this slide replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
