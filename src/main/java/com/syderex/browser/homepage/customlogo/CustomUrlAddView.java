/*
 * Provides the custom tab's three entry rows: type a URL by hand, pick one from history, or pick
 * one from bookmarks. The rows respond only after setListener binds them. The manual row opens a
 * dialog whose add button a shared TextWatcher enables once both fields hold non-blank text.
 * addLogo checks the title and URL, saves the logo through CustomLogoManager if there is room,
 * clears the fields and tells the listener, which closes the surrounding screen. The history and
 * bookmark rows open the activity's navigate-list view in the matching mode.
 */
package com.syderex.browser.homepage.customlogo;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.callback.SelectListener;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.utils.ToastUtils;
import com.syderex.browser.utils.UrlUtils;

/**
 * 自定义导航页-添加网址view
 *
 */

public class CustomUrlAddView extends LinearLayout implements View.OnClickListener {

    /**
     * Looked up in initViews but not used later; clicks are bound to the line_custom_* rows.
     */
    private TextView mEditButton;
    private TextView mFromHistoryButton;
    private TextView mFromFavoriteButton;

    private TextView mCancelButton;
    private TextView mAddButton;
    /**
     * Replaced every time the dialog opens, so they always refer to the fields of the dialog
     * created last.
     */
    private EditText mTitleEditText;
    private EditText mUrlEditText;

    private SelectListener mListener;

    public CustomUrlAddView(Context context) {
        this(context, null);
    }

    public CustomUrlAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_custom_url_add, this);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.day_setting_session_line_bg));

        mEditButton = findViewById(R.id.tv_edit);
        mFromHistoryButton = findViewById(R.id.tv_from_history);
        mFromFavoriteButton = findViewById(R.id.tv_from_favorite);
    }

    /**
     * Keeps the listener told after each add, and binds the three entry rows to this view's click
     * handler. Until this is called, the rows do nothing.
     */
    public void setListener(SelectListener listener) {
        mListener = listener;
        bindClickListeners();
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast. The title is cleaned
     * first, and every URL failure shows the same illegal-character message.
     */
    private void addLogo() {
        String title = UrlUtils.cleanTitle(mTitleEditText.getText().toString().trim());
        String url = mUrlEditText.getText().toString().trim();
        boolean cjk = UrlUtils.hasCjkChars(title);
        boolean letter = UrlUtils.hasAsciiLetters(title);

        // A title is rejected only when it is empty after cleaning and neither check finds CJK
        // characters or ASCII letters.
        if (TextUtils.equals("", title) && !cjk && !letter) {
            ToastUtils.getInstance().show(R.string.menu_add_favorite_failed_all_spec_char);
            return;
        }
        if (UrlUtils.isIllegalUrl(url)) {
            ToastUtils.getInstance().show(R.string.menu_add_favorite_failed_illegalChar);
            return;
        }
        if (!UrlUtils.isValidUrl(url)) {
            ToastUtils.getInstance().show(R.string.menu_add_favorite_failed_illegalChar);
            return;
        }

        if (UrlUtils.containsIllegalChar(url)) {
            ToastUtils.getInstance().show(R.string.menu_add_favorite_failed_illegalChar);
            return;
        }
        if (UrlUtils.containsSpaces(url)) {
            ToastUtils.getInstance().show(R.string.menu_add_favorite_failed_illegalChar);
            return;
        }
        if (!UrlUtils.isValidScheme(url)) {
            ToastUtils.getInstance().show(R.string.menu_add_favorite_failed_illegalChar);
            return;
        }
        // Reached only after all checks pass, so a rejected entry keeps its text for correction.
        hideKeyboard();

        int logoNum = CustomLogoManager.getInstance().getCount();
        // Adds only below the manager's limit; at the limit nothing is saved and the limit message
        // shows.
        if (logoNum < CustomLogoManager.MAX_COUNT) {
            CustomLogoManager.getInstance().add(-1L, title, url);
            ToastUtils.getInstance().show(R.string.edit_logo_add_ok);
        } else {
            ToastUtils.getInstance().show(R.string.edit_logo_max_tip);
        }
        // The fields are cleared and the listener told whether or not the add succeeded.
        mTitleEditText.setText("");
        mUrlEditText.setText("");

        if (mListener != null) {
            mListener.onSelect();
        }
    }

    private void showEditDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setBottomLayout(R.layout.view_bottom_bar);
        dialog.setTitleLayout(R.layout.view_title);
        dialog.setCenterLayout(R.layout.view_edit_logo_center);
        mTitleEditText = dialog.findViewById(R.id.et_title);
        mUrlEditText = dialog.findViewById(R.id.et_url);
        // URI variation so the keyboard offers URL-friendly keys.
        mUrlEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        mTitleEditText.addTextChangedListener(textWatcher);
        mUrlEditText.addTextChangedListener(textWatcher);
        mAddButton = dialog.findViewById(R.id.tv_add);
        // Starts disabled; textWatcher enables it once both fields have non-blank text.
        mAddButton.setEnabled(false);
        mCancelButton = dialog.findViewById(R.id.tv_cancel);

        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // addLogo runs before dismiss, while the dialog's fields still hold the typed
                // text.
                addLogo();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showHistoryList() {
        // Assumes an Activity context, as do showFavoriteList and hideKeyboard.
        Activity activity = ((Activity) getContext());
        View listView = activity.findViewById(R.id.view_navigate_list);
        if (listView != null) {
            if (listView instanceof NavigateListView) {
                listView.setVisibility(VISIBLE);
                NavigateListView list = (NavigateListView) listView;
                // Same lookup as showFavoriteList; only the mode passed to the list differs.
                list.showCategory(RecommendView.MODE_HISTORY);
            }
        }
    }

    private void showFavoriteList() {
        Activity activity = ((Activity) getContext());
        View listView = activity.findViewById(R.id.view_navigate_list);
        if (listView != null) {
            if (listView instanceof NavigateListView) {
                listView.setVisibility(VISIBLE);
                NavigateListView list = (NavigateListView) listView;
                list.showCategory(RecommendView.MODE_BOOKMARK);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_custom_edit:
                showEditDialog();
                break;
            case R.id.line_custom_from_history:
                showHistoryList();
                break;
            case R.id.line_custom_from_favorite:
                showFavoriteList();
                break;
            default:
                break;
        }
    }

    /**
     * Called from setListener, so a second setListener call only rebinds the same handler.
     */
    private void bindClickListeners() {
        findViewById(R.id.line_custom_edit).setOnClickListener(this);
        findViewById(R.id.line_custom_from_history).setOnClickListener(this);
        findViewById(R.id.line_custom_from_favorite).setOnClickListener(this);
    }

    /**
     * Posted so it runs after the current UI work; it does nothing when the activity has no
     * focused view whose window token can be used.
     */
    public void hideKeyboard() {
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && ((Activity) getContext()).getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(
                            ((Activity) getContext()).getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Shared by both dialog fields; each change rechecks both fields, so an edit to either one
     * updates the button.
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
            String title = mTitleEditText.getText().toString();
            String url = mUrlEditText.getText().toString();

            String newTitle = title;
            String newUrl = url;
            if (!TextUtils.isEmpty(title)) {
                newTitle = title.trim();
            }

            if (!TextUtils.isEmpty(url)) {
                newUrl = url.trim();
            }

            // Blank text trims to empty, so for example a title of three spaces with any URL keeps
            // the button disabled.
            if (TextUtils.isEmpty(newTitle) || TextUtils.isEmpty(newUrl)) {
                mAddButton.setEnabled(false);
            } else {
                mAddButton.setEnabled(true);
            }
        }
    };
}
