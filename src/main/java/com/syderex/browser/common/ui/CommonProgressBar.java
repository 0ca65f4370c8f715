/*
 * Horizontal progress bar built with the platform's horizontal style and the app's progress
 * drawable, with a maximum of 100 so that a page-load percentage can go straight to setProgress.
 */
package com.syderex.browser.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.syderex.browser.R;

/**
 * The thin horizontal page-load progress bar (0..100).
 */
public class CommonProgressBar extends ProgressBar {
    public CommonProgressBar(Context context) {
        this(context, null);
    }

    public CommonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        setProgressDrawable(context.getResources().getDrawable(R.drawable.common_progress));
    }
}
