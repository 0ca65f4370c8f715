/*
 * Drives an in-page find bar whose views already exist in the activity's layout. It looks them up,
 * forwards typed text and prev/next/close taps to a BrowserCallback, and displays the match
 * counter the caller reports back through updateResultCount. Showing the bar pushes topLayout down
 * by a top margin derived from the bar's height, and hiding it sets that margin back to zero. The
 * searching flag is kept separate from visibility, and setSearching(false) always wipes the query
 * and counter. The views must already be in the activity when the constructor runs, because
 * initViews resolves them all once.
 */
package com.syderex.browser.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.DensityUtils;

public class SearchPage implements View.OnClickListener {

    private Activity activity;
    private View searchTopView;
    private EditText searchEditText;
    private View searchControlLayout;
    private View prevLayout;
    private View nextLayout;
    private TextView resultTextView;
    private TextView clearTextView;
    private TextView closeTextView;
    private View inputLayout;
    private View prevIcon;
    private View nextIcon;
    private ViewGroup topLayout;

    /**
     * Set only through setSearching; nothing in this class sets it to true.
     */
    private boolean searching;

    private BrowserCallback callback;

    public SearchPage(Activity activity, BrowserCallback callback, ViewGroup topLayout) {
        this.searching = false;
        this.activity = activity;
        this.callback = callback;
        this.topLayout = topLayout;
        initViews();
    }

    /**
     * Searches the activity's whole view hierarchy and returns the first view with that id.
     */
    private View findView(int id) {
        return activity.findViewById(id);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, because the window token is taken from the focused
        // view.
        if (inputMethodManager != null && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void initViews() {
        searchTopView = findView(R.id.search_page_top);
        // Called before the remaining views are looked up. It needs only searchTopView and
        // topLayout, both already assigned, and starts the bar hidden with a zero margin.
        hideSearchBar();
        searchEditText = (EditText)findView(R.id.edit_text_search_page);
        searchControlLayout = findView(R.id.search_control_layout);
        prevLayout = findView(R.id.search_page_prev_layout);
        prevIcon = findView(R.id.search_page_prev_iv);
        nextLayout = findView(R.id.search_page_next_layout);
        nextIcon = findView(R.id.search_page_next_iv);
        closeTextView = (TextView)findView(R.id.tv_close_search_page);
        resultTextView = (TextView)findView(R.id.search_page_result_tv);
        clearTextView = (TextView)findView(R.id.clear_search_tv);
        inputLayout = findView(R.id.search_input_layout);
        bindListeners();
    }

    private void adjustTopMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)topLayout.getLayoutParams();
        // The margin is set only when it is zero or negative, so repeated show() calls keep an
        // offset that is already applied. The new margin is the bar height minus 4 dp minus 1 px.
        // For example, a 150 px bar with 4 dp converting to 12 px gives 137 px.
        if (layoutParams.topMargin <= 0) {
            layoutParams.setMargins(0, searchTopView.getHeight()- DensityUtils.dip2px(activity, 4.0F) - 1,0,0);
            topLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Setting the text to "" fires searchTextWatcher. That forwards "" to onFindTextChanged and hides
     * the counter, clear button and prev/next controls. The statistics event is logged on every
     * path that resets, not only the clear button.
     */
    private void resetSearch() {
        resultTextView.setText("");
        searchEditText.setText("");
        searchEditText.setHint(activity.getString(R.string.search_page_tip));
        searchControlLayout.setVisibility(View.GONE);
        clearTextView.setVisibility(View.GONE);
        resultTextView.setVisibility(View.GONE);
        inputLayout.setBackgroundColor(Color.WHITE);
        StatisticsHelper.onEvent("Findpage_delete_click");
    }

    private void bindListeners() {
        closeTextView.setOnClickListener(this);
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                // Returning false lets the Enter key keep its default handling; this listener only
                // hides the keyboard as well.
                return false;
            }
        });
        prevLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        clearTextView.setOnClickListener(this);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The colour is reset and the old count cleared before forwarding, so a stale "x/y" is
            // not shown for the new query until updateResultCount reports again.
            resultTextView.setTextColor(activity.getResources().getColor(R.color.black54));
            resultTextView.setText("");
            callback.onFindTextChanged(editable.toString());
            // Empty text hides the counter, the clear button and the prev/next controls; any other
            // text shows them.
            resultTextView.setVisibility(TextUtils.isEmpty(editable.toString()) ? View.GONE: View.VISIBLE);
            clearTextView.setVisibility(TextUtils.isEmpty(editable.toString()) ? View.GONE: View.VISIBLE);
            searchControlLayout.setVisibility(TextUtils.isEmpty(editable.toString()) ? View.GONE : View.VISIBLE);
        }
    };

    private void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public void hideSearchBar() {
        hideKeyboard();
        searchTopView.setVisibility(View.GONE);
        // Zeroes topLayout's margin unconditionally, undoing adjustTopMargin so that the next
        // show() can apply it again.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)topLayout.getLayoutParams();
        layoutParams.setMargins(0,0,0,0);
        topLayout.setLayoutParams(layoutParams);
    }

    public boolean isSearching() {
        return searching;
    }

    public boolean isShowing() {
        // Reflects only the bar's visibility, independent of the searching flag.
        return searchTopView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_page_next_layout:
                callback.onFindNext();
                break;
            case R.id.search_page_prev_layout:
                callback.onFindPrevious();
                break;
            case R.id.tv_close_search_page:
                close();
                break;
            case R.id.clear_search_tv:
                resetSearch();
                break;
            default:
                break;
        }
    }

    /**
     * setSearching(false) already runs resetSearch(), so the query is cleared twice. onFindClosed()
     * is called before the views are reset.
     */
    public void close() {
        setSearching(false);
        callback.onFindClosed();
        resetSearch();
        searchTopView.setVisibility(View.GONE);
        hideKeyboard();
    }

    public void closeIfShowing() {
        if (isShowing()) {
            // Unlike close(), this does not call onFindClosed(). It clears the query through
            // setSearching(false), then hides the bar and resets its margin.
            setSearching(false);
            hideSearchBar();
        }
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
        if (!searching) {
            resetSearch();
        }
    }

    public void updateResultCount(int curIndex, int count) {
        // For example, (0, 0) paints the counter in the no-result colour, logs an event and
        // disables both arrows. (2, 5) shows "2/5" with both arrows enabled, (1, 5) disables prev,
        // and (5, 5) disables next. Each layout and its icon are toggled together so their states
        // match.
        if (curIndex == 0 && count == 0) {
            resultTextView.setTextColor(activity.getResources().getColor(R.color.search_no_result_color));
            StatisticsHelper.onEvent("Findpage_nores_status");
        } else {
            resultTextView.setTextColor(activity.getResources().getColor(R.color.black54));
        }
        resultTextView.setText(curIndex + "/" + count);
        prevLayout.setEnabled(count == 0 ? false: curIndex != 1);
        nextLayout.setEnabled(count == 0 ? false: curIndex != count);
        prevIcon.setEnabled(count == 0 ? false: curIndex != 1);
        nextIcon.setEnabled(count == 0 ? false: curIndex != count);
    }

    public void show() {
        searchTopView.setVisibility(View.VISIBLE);
        // The margin is adjusted after the bar becomes visible and uses its current height.
        adjustTopMargin();
    }

    public void showAndFocus() {
        searchTopView.setVisibility(View.VISIBLE);
        // Unlike show(), this does not adjust topLayout's margin.
        inputLayout.setBackgroundColor(Color.WHITE);
        searchEditText.requestFocus();
        // The keyboard is requested 500 ms later on the main handler, after requestFocus, to give
        // the field time to take focus before showSoftInput runs.
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(searchEditText);
            }
        }, 500);
    }
}
