/*
 * List adapter for six search engine names that marks the row at the index given to the
 * constructor with a check icon. The names are read from string resources through the application
 * context when the adapter is created. Rows are inflated once and then reused through a ViewHolder
 * kept as each view's tag.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;

public class SearchEngineAdapter extends BaseAdapter {
    private String[] engineNames = {
            ForEverApp.getAppContext().
            getString(R.string.setting_search_engine_baidu),
            ForEverApp.getAppContext().
            getString(R.string.setting_search_engine_haosou),
            ForEverApp.getAppContext().
            getString(R.string.setting_search_engine_sougou),
            ForEverApp.getAppContext().
            getString(R.string.setting_search_engine_shenma),
            ForEverApp.getAppContext().
            getString(R.string.setting_search_engine_google),
            ForEverApp.getAppContext().
            getString(R.string.setting_search_engine_bing)
    };
    /**
     * Set only by the constructor; an index outside 0 to 5, such as -1, leaves every row
     * unchecked.
     */
    private int selectedIndex;
    private Context context;

    public SearchEngineAdapter(Context context, int selectIndex) {
        this.context = context;
        this.selectedIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return engineNames == null ? 0 : engineNames.length;
    }

    @Override
    public Object getItem(int position) {
        return engineNames == null ? null : engineNames[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids run from 0 to 5 in name order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent drops the row layout's root layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.common_dialog_list_row, null);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleText.setText(engineNames[position]);
        // Both branches set visibility, so a recycled row never keeps the check from the position
        // it showed before. With selectedIndex 4, only the fifth row is checked.
        if (position == selectedIndex) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView checkIcon;
        TextView titleText;
    }
}
