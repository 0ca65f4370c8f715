/*
 * Mirrors one stored flag, ConfigManager's recommended-push setting, in a switch and writes each
 * change straight back, so there is no save step. Leaving with the title bar's back button only
 * finishes the screen.
 */
package com.syderex.browser.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.view.switchbutton.SwitchButton;

/**
 * The switch for recommended-content pushes.
 */
public class RecommendPushActivity extends ForeverBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_push);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.setting_recommend_push);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SwitchButton pushSwitch = (SwitchButton) findViewById(R.id.sb_rec_push);
        // The stored value is set before the listener is attached, so this first setChecked writes
        // nothing back; with the two steps swapped, every opening would store the value it had
        // just read.
        pushSwitch.setChecked(ConfigManager.getInstance().isRecPushButtonEnabled());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigManager.getInstance().setRecPushButtonEnabled(isChecked);
            }
        });
    }
}
