/*
 * A list view that hides the soft keyboard on every touch event it dispatches, including each
 * move, then calls the listener's onRetry() and passes the event on unchanged.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.syderex.browser.callback.RetryListener;

public class HideIMListView extends ListView {

    private RetryListener hideImListener;

    public HideIMListView(Context context) {
        super(context);
    }

    public HideIMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideIMListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The listener below is called after every hide request, whether or not the keyboard was
        // showing.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if(hideImListener != null) {
            hideImListener.onRetry();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before super and for every event type, not only the first press.
        hideKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    public void setHideImListener(RetryListener listener) {
        hideImListener = listener;
    }

}
