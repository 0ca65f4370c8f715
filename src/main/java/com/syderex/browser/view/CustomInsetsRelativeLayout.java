/*
 * A RelativeLayout that records the left, top and right system window insets in an array and hands
 * only the bottom inset on to its parent class, so only the bottom inset is applied. Both the
 * legacy fitSystemWindows() path and the onApplyWindowInsets() path fill the same array.
 */
package com.syderex.browser.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

public class CustomInsetsRelativeLayout extends RelativeLayout {

    /**
     * Index 0 holds left, 1 top and 2 right; index 3 is never written and stays 0.
     */
    private int[] insets = new int[4];

    public CustomInsetsRelativeLayout(Context context) {
        this(context, null);
    }

    public CustomInsetsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The bottom inset is left unchanged.

            this.insets[0] = insets.left;
            this.insets[1] = insets.top;
            this.insets[2] = insets.right;
            // Zeroing these fields before calling super means the superclass handles only the
            // bottom value.
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }

        return super.fitSystemWindows(insets);
    }

    /**
     * Returns the live array, whose values change with each later inset dispatch.
     */
    public final int[] getInsets() {
        return insets;
    }

    @TargetApi(20)
    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.insets[0] = insets.getSystemWindowInsetLeft();
            this.insets[1] = insets.getSystemWindowInsetTop();
            this.insets[2] = insets.getSystemWindowInsetRight();

            // replaceSystemWindowInsets() returns a new WindowInsets. For example, a bottom inset
            // of 48 passes through while the other three become 0.
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(
                    0,       // left
                    0,                               // top
                    0,      // right
                    insets.getSystemWindowInsetBottom()));  // bottom
        }
        else {
            return insets;
        }
    }
}
