/*
 * Stand-in for XUI's LoadingDialog, not the real library: a small modal dialog with a spinning
 * indicator.
 */
package com.xuexiang.xui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {
    private static final int BASE_SIZE_DP = 120;
    private final ProgressBar indicator;
    private final FrameLayout frame;
    private int speed = 5;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        frame = new FrameLayout(context);
        frame.setBackgroundColor(0xCC333333);
        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        frame.addView(indicator);
        setContentView(frame);
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setIconScale(0.5f);
    }

    /** Size of the indicator as a share of the dialog's box. */
    public LoadingDialog setIconScale(float iconScale) {
        float density = getContext().getResources().getDisplayMetrics().density;
        int box = (int) (BASE_SIZE_DP * density);
        int icon = (int) (box * iconScale);
        int pad = (box - icon) / 2;
        frame.setPadding(pad, pad, pad, pad);
        indicator.setLayoutParams(new FrameLayout.LayoutParams(icon, icon));
        return this;
    }

    /** Turning speed, 1 (slow) to 10 (fast): one turn takes (11 - speed) × 150 ms. */
    public LoadingDialog setLoadingSpeed(int speed) {
        this.speed = Math.max(1, Math.min(10, speed));
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration((11 - speed) * 150L);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        indicator.startAnimation(turn);
    }

    @Override
    protected void onStop() {
        indicator.clearAnimation();
        super.onStop();
    }
}
