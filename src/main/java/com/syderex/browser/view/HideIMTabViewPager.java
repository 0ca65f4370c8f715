/*
 * A tab view pager with the same behaviour: every touch event it dispatches first hides the soft
 * keyboard and calls the listener's onRetry(), then goes on to CommonTabViewPager as usual.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.syderex.browser.callback.RetryListener;
import com.syderex.browser.common.ui.CommonTabViewPager;

public class HideIMTabViewPager extends CommonTabViewPager {

    private RetryListener hideImListener;

    public HideIMTabViewPager(Context context) {
        super(context);
        // Both constructors set style 1 right after super.
        setStyle(1);
    }

    public HideIMTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle(1);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if(hideImListener != null) {
            hideImListener.onRetry();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    public void setHideImListener(RetryListener listener) {
        hideImListener = listener;
    }

}
