/*
 * Long-press menu for one history entry, shown as a white, focusable PopupWindow below an anchor.
 * The constructor builds and wires it, so callers only call showBelowAnchor. A click dismisses the
 * window and then does one of two things. It either opens the entry's URL in a new tab and
 * switches to the tab reported as current, or asks for confirmation before deleting the entry by
 * its id.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.syderex.browser.R;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.history.HistoryEntry;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.utils.DensityUtils;

import java.util.List;

public class HistoryPopupMenu extends PopupWindow implements View.OnClickListener {
    private HistoryEntry historyItem;
    private Context context;
    private View anchor;
    public static final int MENU_WIDTH = 120;
    public static final int MENU_HEIGHT = 92;

    public HistoryPopupMenu(Context context, HistoryEntry historyItem, View anchor) {
        this.context = context;
        this.historyItem = historyItem;
        this.anchor = anchor;
        initMenu(context);
    }

    /**
     * A current index of -1 means tab 0 is selected. A null or empty tab list leaves the tabs
     * untouched.
     */
    private void openCurrentTab() {
        List<TabViewManager.TabInfo> tabinfos = TabViewManager.getInstance().getTabInfos();
        int oldTab = TabViewManager.getInstance().getCurrentTabIndex();
        if ((tabinfos != null) && (tabinfos.size() > 0)) {
            int tabIndex = oldTab == -1 ? 0 : oldTab;
            TabViewManager.TabInfo info = tabinfos.get(tabIndex);
            TabViewManager.getInstance().switchToTab(info.tab);
        }
    }

    private void initMenu(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.menu_longclick_history, null);
        contentView.findViewById(R.id.menu_bg);

        contentView.findViewById(R.id.item_open_back).setOnClickListener(this);
        contentView.findViewById(R.id.item_delete_history).setOnClickListener(this);

        // Sizes are in dp, converted to pixels for this context.
        setWidth(DensityUtils.dip2px(context, MENU_WIDTH));
        setHeight(DensityUtils.dip2px(context, MENU_HEIGHT));

        //设置可以获取焦点
        setFocusable(true);

        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(contentView);
    }

    /**
     * The entry is removed only when the positive button is pressed; both buttons dismiss the
     * dialog first.
     */
    private void showClearConfirm() {
        final ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.tips),
                context.getString(R.string.history_clean_content));
        dialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HistoryManager.getInstance().deleteHistoryById(historyItem.id);
            }
        });
        dialog.show();
    }

    public void showBelowAnchor(int offset) {
        // A negative y pulls the popup up by a third of the anchor's measured height, so a 90 px
        // row is overlapped by 30 px.
        showAsDropDown(anchor, offset, -anchor.getMeasuredHeight() / 3);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch means the window is gone before a dialog appears or a tab
        // change happens.
        dismiss();
        switch (v.getId()) {
            case R.id.item_open_back:
                TabViewManager.getInstance().openUrlInNewTab(historyItem.url, false,false);
                openCurrentTab();
                break;
            case R.id.item_delete_history:
                showClearConfirm();
                break;
        }
    }
}
