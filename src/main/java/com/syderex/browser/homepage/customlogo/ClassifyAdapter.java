/*
 * Adapts a list of ClassifyInfo records to rows: newView builds a blank ClassifyItem for each new
 * row, and bindView fills a row with the record at its position.
 */
package com.syderex.browser.homepage.customlogo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syderex.browser.base.BaseListAdapter;

public class ClassifyAdapter extends BaseListAdapter<ClassifyInfo> {

    public ClassifyAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(View view, int position, ClassifyInfo info) {
        ((ClassifyItem) view).setInfo(info);
    }

    @Override
    public View newView(Context context, ClassifyInfo info,
                        ViewGroup viewgroup, int position) {
        return new ClassifyItem(context);
    }

}
