package com.syderex.browser.upload;

import android.content.Context;
import android.widget.ListView;

import com.syderex.browser.common.ui.SingleChoiceDialog;

/**
 * A simple dialog to capture the user selection for the file upload
 * attribute. This basically just pops up a dialog box that contains
 * a list of options.
 */
public class ChooserDialog extends SingleChoiceDialog {
    private boolean dismissedByUser;

    public ChooserDialog(Context context) {
        super(context);
    }

    /**
     * Opens with no item preselected, which dismiss() relies on to tell a cancel from a pick.
     */
    public void showItems(String[] displayStrings) {
        setItems(displayStrings, ListView.INVALID_POSITION);
    }

    /**
     * Need this to distinguish onDismiss invoked by user response or system.
     */
    @Override
    public void dismiss() {
        // selectedItem still at INVALID_POSITION means the dialog closed without a choice. After a
        // pick the flag stays false.
        if (selectedItem == ListView.INVALID_POSITION) dismissedByUser = true;
        super.dismiss();
    }

    public boolean getDismissedByUser() {
        return dismissedByUser;
    }
}
