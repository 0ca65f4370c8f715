/*
 * Builds the text views that the XUI marquee widget rolls through, one per hint string, all with
 * the same look.
 */
package com.syderex.browser.tabview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.xuexiang.xui.widget.textview.marqueen.MarqueeFactory;

/**
 * The rolling hints of the home search box: one single-line grey text per hint.
 */
public class CommonMarqueeAdapter extends MarqueeFactory<TextView, String> {

    public CommonMarqueeAdapter(Context context) {
        super(context);
    }

    @Override
    public TextView generateMarqueeItemView(String data) {
        // Called once for each hint; mContext comes from MarqueeFactory.
        TextView textView = new TextView(mContext);
        textView.setText(data);
        // A single line with an end ellipsis keeps a long hint from wrapping out of the search
        // box.
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0xFF999999);
        return textView;
    }
}
