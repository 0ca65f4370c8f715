/*
 * Stand-in for XUI's CookieBar (top message bar), not the real library: a title and a message on a
 * coloured strip laid over the top of the activity's window. A duration of zero or less keeps it until
 * dismiss() is called.
 */
package com.xuexiang.xui.widget.popupwindow.bar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CookieBar {
    private final ViewGroup decor;
    private final LinearLayout bar;
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private CookieBar(Builder builder) {
        Activity activity = builder.activity;
        decor = (ViewGroup) activity.getWindow().getDecorView();
        bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(builder.backgroundColorRes != 0
                ? activity.getResources().getColor(builder.backgroundColorRes) : Color.DKGRAY);
        if (builder.titleRes != 0) {
            TextView title = new TextView(activity);
            title.setText(builder.titleRes);
            title.setTextColor(Color.WHITE);
            title.setTextSize(16);
            bar.addView(title);
        }
        if (builder.message != null) {
            TextView message = new TextView(activity);
            message.setText(builder.message);
            message.setTextColor(Color.WHITE);
            message.setTextSize(14);
            bar.addView(message);
        }
        // Taps on the bar do not fall through to the page below.
        bar.setClickable(true);
        // The bar appears and goes at once, with no animation, unlike XUI's CookieBar, which
        // slides it in from the top and out again.
        decor.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (builder.duration > 0) bar.postDelayed(dismissTask, builder.duration);
    }

    public static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    /** Dismisses the bar; a second call does nothing. */
    public void dismiss() {
        bar.removeCallbacks(dismissTask);
        if (bar.getParent() == decor) decor.removeView(bar);
    }

    public static class Builder {
        private final Activity activity;
        private int titleRes;
        private String message;
        private long duration = 2000;
        private int backgroundColorRes;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** Title, a string resource. */
        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        /** Message text. */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** Display time in ms; zero or less stays until dismissed. */
        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /** Background, a colour resource. */
        public Builder setBackgroundColor(int colorRes) {
            this.backgroundColorRes = colorRes;
            return this;
        }

        /** Shows the bar. */
        public CookieBar show() {
            return new CookieBar(this);
        }
    }
}
