/*
 * Dialog holding a single ListView whose inner adapter draws the engine items. setItems swaps in a
 * new list and check position and refreshes. A row tap moves that position, redraws, passes the
 * raw click on to the listener and then dismisses. Each row's icon starts as the item's drawable
 * resource or a default image, and when the item has a picture URL the shared Volley ImageLoader
 * fetches it and replaces the icon once the answer arrives.
 */
package com.syderex.browser.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.syderex.browser.R;
import com.syderex.browser.network.ImageLoaderHolder;

import java.util.ArrayList;

/**
 * Search engine picker: one row per engine (icon, name) with a check mark on the selected one.
 * A tap moves the check, reports the position to the item click listener and closes the picker.
 */
public class EnginePopup extends Dialog {

    /**
     * An engine carries a picture URL or a drawable resource; each constructor sets one of them
     * and leaves the other null or 0.
     */
    public class EngineItem {
        String name;
        String picUrl;
        int iconRes;

        public EngineItem(String name, String picUrl) {
            this.name = name;
            this.picUrl = picUrl;
        }

        public EngineItem(String name, int iconRes) {
            this.name = name;
            this.iconRes = iconRes;
        }
    }

    private ArrayList<EngineItem> items = new ArrayList<>();
    /**
     * Index of the checked row; getView compares it with each position, so a value outside the
     * list checks no row.
     */
    private int selected;
    private AdapterView.OnItemClickListener itemClickListener;
    private final EngineAdapter adapter = new EngineAdapter();

    public EnginePopup(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                // The adapter is refreshed so that the check has moved to the tapped row before
                // the listener hears of it.
                adapter.notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                // Dismisses only while the dialog is showing, since the listener may already have
                // closed it.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        setContentView(listView);
        setCanceledOnTouchOutside(true);
    }

    public void setItems(ArrayList<EngineItem> items, int selected) {
        // The list is kept as is, not copied, so later changes to it show only after another
        // refresh.
        this.items = items;
        this.selected = selected;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private class EngineAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog_list_row, parent, false);
            }
            EngineItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.name);
            convertView.findViewById(R.id.iv_check).setVisibility(position == selected ? View.VISIBLE : View.GONE);
            final ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            // The fallback image is set first, so a recycled row never shows the previous engine's
            // picture while a download is pending.
            icon.setImageResource(item.iconRes != 0 ? item.iconRes : R.drawable.engin_default_bg);
            // A recycled row keeps only the answer for the engine it shows now.
            final String picUrl = item.picUrl;
            icon.setTag(picUrl);
            if (picUrl != null && !picUrl.isEmpty()) {
                ImageLoaderHolder.getInstance().getImageLoader().get(picUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley can call back at once with an empty or cached bitmap and again
                        // later; only a non-null bitmap whose URL still matches the row's tag is
                        // applied.
                        if (response.getBitmap() != null && picUrl.equals(icon.getTag())) {
                            icon.setImageBitmap(response.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
            return convertView;
        }
    }
}
