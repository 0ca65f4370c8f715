/*
 * Stand-in for XPopup's attach-list popup, not the real library: a list popup under its anchor view,
 * one row per text with its icon; a tap dismisses it and reports the row's position and text.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView {
    private final ListPopupWindow window;

    public AttachListPopupView(final Context context, View atView, final String[] data, final int[] iconIds,
                               final OnSelectListener listener) {
        final float density = context.getResources().getDisplayMetrics().density;
        window = new ListPopupWindow(context);
        window.setAnchorView(atView);
        window.setModal(true);
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0xFFFFFFFF));
        window.setWidth((int) (160 * density));
        window.setAdapter(new ArrayAdapter<String>(context, 0, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                int pad = (int) (12 * density);
                row.setPadding(pad, pad, pad, pad);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setCompoundDrawablePadding(pad);
                row.setTextColor(0xFF333333);
                row.setTextSize(15);
                row.setText(data[position]);
                int icon = iconIds != null && position < iconIds.length ? iconIds[position] : 0;
                row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                return row;
            }
        });
        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes here before the listener runs, while XPopup reports the choice
                // first and then dismisses when auto-dismiss is on.
                window.dismiss();
                if (listener != null) listener.onSelect(position, data[position]);
            }
        });
    }

    /** Shows the popup. */
    public AttachListPopupView show() {
        window.show();
        return this;
    }
}
