/*
 * Wraps the dialog_reward layout in a dialog that cannot be cancelled. Callers fill in the text,
 * icon and button listener through the setters and then call showDialog, which shows the dialog
 * only while the owning activity is not finishing.
 */
package com.syderex.browser.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syderex.browser.R;

/**
 * Dialog telling the points a task won, with the advertiser's icon and one button.
 */
public class RewardDialog extends Dialog {
    private final Activity activity;

    public RewardDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.dialog_reward);
        // Back and outside taps do not close the dialog, so it closes only when code such as the
        // button listener calls dismiss.
        setCancelable(false);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.reward_content)).setText(content);
    }

    public void setIconUrl(String iconUrl) {
        ImageView icon = findViewById(R.id.reward_icon);
        // A null or empty URL hides the icon view completely instead of leaving a blank slot.
        if (TextUtils.isEmpty(iconUrl)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            Glide.with(activity).load(iconUrl).into(icon);
        }
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.reward_button).setOnClickListener(listener);
    }

    public void showDialog() {
        // The show is skipped when the activity is finishing, because its window may already be
        // going away.
        if (!activity.isFinishing()) {
            show();
        }
    }
}
