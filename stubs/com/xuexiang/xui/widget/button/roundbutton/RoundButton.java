/*
 * Stand-in for XUI's RoundButton, not the real library: a button with a rounded outline that fills
 * in while pressed.
 */
package com.xuexiang.xui.widget.button.roundbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class RoundButton extends Button {
    private static final int LINE_COLOR = 0xFF1E88E5;
    private static final int PRESSED_FILL = 0xFFBBDEFB;

    public RoundButton(Context context) {
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes reach Button only, and colours, radius and stroke are fixed here, while
        // XUI's RoundButton reads them from its XML attributes.
        float density = getResources().getDisplayMetrics().density;
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, shape(PRESSED_FILL, density));
        background.addState(new int[]{}, shape(0xFFFFFFFF, density));
        setBackground(background);
        setAllCaps(false);
    }

    private static GradientDrawable shape(int fill, float density) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setCornerRadius(16 * density);
        shape.setStroke((int) density, LINE_COLOR);
        return shape;
    }
}
