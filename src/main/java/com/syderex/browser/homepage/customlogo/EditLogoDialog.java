/*
 * Shows a dialog for renaming a homepage logo entry and writes accepted edits back to that item.
 * showDialog builds the dialog, fills both fields from the item and attaches one text watcher that
 * keeps the confirm button enabled only while both trimmed fields are non-empty. Confirming runs
 * saveEdit, which validates the title and the address, shows a toast at the first failing check
 * and otherwise stores both on the item. The dialog closes either way. The field and button
 * references are only set by showDialog, so the watcher and saveEdit depend on it having run
 * first.
 */
package com.syderex.browser.homepage.customlogo;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.utils.ToastUtils;
import com.syderex.browser.utils.UrlUtils;

public class EditLogoDialog {

    private Context context;
    private EditText titleEdit;
    private EditText urlEdit;
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * Optional. When it is null, saveEdit still changes the item but does not ask
     * CustomLogoManager to update.
     */
    private SaveCallback callback;

    public EditLogoDialog(Context context) {
        this.context = context;
    }

    /**
     * Both fields share this watcher, so an edit in either one re-checks the pair. For example, a
     * title of two spaces disables confirm, because trimming leaves it empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String title = titleEdit.getText().toString();
            String href = urlEdit.getText().toString();
            if (!TextUtils.isEmpty(title)) {
                title = title.trim();
            }

            if (!TextUtils.isEmpty(href)) {
                href = href.trim();
            }

            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(href)) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }

        }
    };

    /**
     * The checks run in order, and the first failure returns with a toast and leaves the item
     * unchanged. Only the title is sanitised; the address is tested just as typed, after trimming.
     */
    private void saveEdit(HomepageItem item) {

        String title = titleEdit.getText().toString().trim();
        String href = urlEdit.getText().toString().trim();

        title = UrlUtils.sanitizeTitle(title);

        boolean hasLetter = UrlUtils.containsLetter(title);
        boolean hasDigit = UrlUtils.containsDigit(title);

        // Rejects a title that sanitising reduced to an empty string and that has no letter or
        // digit.
        if (TextUtils.equals("", title) && hasLetter == false && hasDigit == false) {
            ToastUtils.getInstance().showShort(
                    R.string.menu_modify_favorite_failed_all_spec_char);
            return;
        }

        if (UrlUtils.containsIllegalChar(href)) {
            ToastUtils.getInstance().showShort(
                    R.string.menu_modify_favorite_failed_illegalChar);
            return;
        }

        if (UrlUtils.isValidUrl(href) == false) {
            ToastUtils.getInstance().showShort(
                    R.string.menu_modify_favorite_failed_illegalChar);
            return;
        }

        if (UrlUtils.containsReservedWord(href)) {
            ToastUtils.getInstance().showShort(
                    R.string.menu_modify_favorite_failed_illegalChar);
            return;
        }

        if (UrlUtils.isLocalAddress(href)) {
            ToastUtils.getInstance().showShort(
                    R.string.menu_modify_favorite_failed_illegalChar);
            return;
        }

        if (UrlUtils.isHttpScheme(href) == false) {
            ToastUtils.getInstance().showShort(
                    R.string.menu_modify_favorite_failed_illegalChar);
            return;
        }

        item.title = title;
        item.url = href;

        // The manager is told about the change only when a callback has been set.
        if (callback != null)
        CustomLogoManager.getInstance().updateLogo(callback.getItem());
    }

    public void showDialog(final HomepageItem item) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setBottomBarLayout(R.layout.view_bottom_bar);
        dialog.setTitleLayout(R.layout.view_title);
        dialog.setContentLayout(R.layout.view_edit_logo_center);

        titleEdit = dialog.findViewById(R.id.et_title);
        urlEdit = dialog.findViewById(R.id.et_url);

        TextView title = dialog.findViewById(R.id.tv_edit);
        title.setText(R.string.modify);

        titleEdit.setText(item.title);
        urlEdit.setText(item.url);
        // The address is shown but cannot be edited, so the user can change only the title here.
        urlEdit.setEnabled(false);

        titleEdit.setSelection(item.title.length());
        // The watchers are attached after the fields are filled, so the prefilled text does not
        // fire them before confirmButton is looked up below.
        titleEdit.addTextChangedListener(textWatcher);
        urlEdit.addTextChangedListener(textWatcher);

        confirmButton = dialog.findViewById(R.id.tv_add);
        cancelButton = dialog.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save
                saveEdit(item);
                // The dialog closes even when saveEdit rejected the input; the toast is then the
                // only feedback.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }
}
