/*
 * Horizontal bar inflated from a layout that holds a check-all button and a delete button. Callers
 * attach listeners through the exposed views and keep the bar in step with their list: setCheckAll
 * swaps the label, and setDeleteBtnEnabled turns delete on or off.
 */
package com.syderex.browser.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderex.browser.R;

/**
 * Bottom bar of list editing: "check all" and "delete".
 */
public class CommonBottomBar extends LinearLayout {
    private final TextView checkAllBtn;
    private final TextView deleteBtn;

    public CommonBottomBar(Context context) {
        this(context, null);
    }

    public CommonBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_common_bottom_bar, this, true);
        // Both buttons are looked up once here, so the inflated layout must contain these two ids.
        checkAllBtn = findViewById(R.id.common_btn_check_all);
        deleteBtn = findViewById(R.id.common_btn_delete);
    }

    public View getDeleteBtn() {
        return deleteBtn;
    }

    public View getCheckAllBtn() {
        return checkAllBtn;
    }

    public void setDeleteBtnEnabled(boolean enabled) {
        deleteBtn.setEnabled(enabled);
    }

    /** With everything checked the button offers to uncheck all. */
    public void setCheckAll(boolean allChecked) {
        checkAllBtn.setText(allChecked ? R.string.common_uncheck_all : R.string.common_check_all);
    }
}
