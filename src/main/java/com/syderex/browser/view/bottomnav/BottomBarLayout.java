/*
 * A horizontal LinearLayout. It only fixes the orientation, so each child item takes its width
 * from its own layout parameters.
 */
package com.syderex.browser.view.bottomnav;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bottom tab bar: a row of BottomBarItems.
 */
public class BottomBarLayout extends LinearLayout {
    public BottomBarLayout(Context context) {
        this(context, null);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
