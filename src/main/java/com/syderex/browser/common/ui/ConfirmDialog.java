/*
 * Dialog built from a fixed layout. Its title, content, warning and tip texts start in whatever
 * visibility the layout gives them, and each one is shown once a setter fills it. Buttons are
 * found by id in that layout and shown through setButton, and the negative and positive names are
 * aliases for the left and right buttons. Replacing a container with a custom layout removes the
 * views inside it, and the text fields still point at those removed views. The window is sized
 * against the screen width when the dialog is created.
 */
package com.syderex.browser.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syderex.browser.R;

/**
 * The app's dialog: a title, a content text (links in it can be tapped) and up to three buttons
 * (left/negative, middle/neutral, right/positive). A button shows once it is given a text or a
 * listener. Each of the three parts can be replaced by a layout of its own.
 */
public class ConfirmDialog extends Dialog {
    private final ViewGroup titleContainer;
    private final ViewGroup contentContainer;
    private final ViewGroup bottomContainer;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView warnView;
    private final TextView tipView;

    public ConfirmDialog(Context context) {
        super(context, R.style.ConfirmDialog);
        setContentView(R.layout.dialog_confirm);
        titleContainer = findViewById(R.id.common_title_container);
        contentContainer = findViewById(R.id.common_content_container);
        bottomContainer = findViewById(R.id.common_bottom_container);
        titleView = findViewById(R.id.common_tv_title);
        contentView = findViewById(R.id.common_tv_content);
        warnView = findViewById(R.id.common_tv_warn);
        tipView = findViewById(R.id.common_tv_tip);
        // A link span reacts to taps only when its TextView has a movement method.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public ConfirmDialog(Context context, String title, String content) {
        this(context);
        setTitle(title);
        setContent(content);
    }

    public ConfirmDialog(Context context, int titleRes, int contentRes) {
        // Both resources are turned into strings here and passed on to the string constructor.
        this(context, context.getString(titleRes), context.getString(contentRes));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleRes) {
        setTitle(getContext().getString(titleRes));
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
        contentView.setVisibility(View.VISIBLE);
    }

    public void setWarnText(String text) {
        warnView.setText(text);
        warnView.setVisibility(View.VISIBLE);
    }

    public void setWarnTextColor(int color) {
        warnView.setTextColor(color);
    }

    public void setTipText(String text) {
        tipView.setText(text);
        tipView.setVisibility(View.VISIBLE);
    }

    public void setViewVisible(int viewId, boolean visible) {
        View v = findViewById(viewId);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setButton(int id, String text, View.OnClickListener listener) {
        TextView button = findViewById(id);
        // A button id missing from the current bottom layout, e.g. after setBottomLayout, makes
        // this call do nothing.
        if (button == null) {
            return;
        }
        // A null text keeps whatever label the button already has, which is how the listener-only
        // setters keep the layout's default label.
        if (text != null) {
            button.setText(text);
        }
        // A null listener still shows the button, so visibility depends only on a setter being
        // called.
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        setButton(R.id.common_btn_left, text, listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        setButton(R.id.common_btn_right, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setLeftButton(text, listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setRightButton(text, listener);
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        setButton(R.id.common_btn_middle, text, listener);
    }

    /** Shows the positive button with its own text and listener. */
    public void setPositiveClickListener(View.OnClickListener listener) {
        // Passes a null text, so the right button keeps its current label.
        setRightButton(null, listener);
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        setLeftButton(null, listener);
    }

    private void replace(ViewGroup container, int layoutRes) {
        // Existing children are removed first, then the layout is inflated and attached into the
        // now empty container.
        container.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, container, true);
    }

    public void setTitleLayout(int layoutRes) {
        replace(titleContainer, layoutRes);
    }

    public void setContentLayout(int layoutRes) {
        replace(contentContainer, layoutRes);
    }

    public void setCenterLayout(int layoutRes) {
        setContentLayout(layoutRes);
    }

    public void setBottomLayout(int layoutRes) {
        replace(bottomContainer, layoutRes);
    }

    public void setBottomBarLayout(int layoutRes) {
        setBottomLayout(layoutRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sized once the dialog is created, to 85% of the display width with the height wrapping
        // the content, e.g. 1080 px wide gives 918 px.
        if (getWindow() != null) {
            getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
