/*
 * A vertical, centered pair of an icon and a label for one bottom-bar slot. The views are built in
 * code rather than inflated, and callers fill them through the two getters.
 */
package com.syderex.browser.view.bottomnav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderex.browser.R;

/**
 * One item of the bottom tab bar: an icon over a label.
 */
public class BottomBarItem extends LinearLayout {
    /**
     * A fixed 24dp square at the top. With a density of 2 it is 48 by 48 pixels.
     */
    private final ImageView imageView;
    private final TextView textView;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams((int) (24 * density), (int) (24 * density)));
        textView = new TextView(context);
        // The size is in sp, because TextView.setTextSize with one argument uses scaled pixels.
        textView.setTextSize(11);
        textView.setTextColor(getResources().getColor(R.color.bottom_bar_text));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }
}
