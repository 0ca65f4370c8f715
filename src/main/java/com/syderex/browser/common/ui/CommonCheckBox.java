/*
 * Image-based checkable view: the checked state lives in a field and is shown through the drawable
 * state, so the checkbox drawable's state_checked entry picks the image. Clicks, toggle and direct
 * calls all go through setChecked, the single place where the state changes and the listener
 * fires.
 */
package com.syderex.browser.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import com.syderex.browser.R;
import com.syderex.browser.common.ui.listener.CheckChangeListener;

/**
 * A check box drawn as a box image; a tap toggles it, and each change is reported.
 */
public class CommonCheckBox extends ImageView implements Checkable {
    /**
     * Extra drawable state merged in while checked.
     */
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;
    private CheckChangeListener listener;

    public CommonCheckBox(Context context) {
        this(context, null);
    }

    public CommonCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.common_checkbox);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangedListener(CheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again returns early, so the listener hears only real changes and
        // no redraw is forced.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        if (listener != null) {
            listener.onCheckChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot so that state_checked can be merged without overflowing the
        // array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
