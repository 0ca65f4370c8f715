/*
 * Long-press menu for one bookmark, shown as a white, focusable PopupWindow below an anchor view.
 * The constructor inflates the layout and wires four items to onClick, so a caller only needs
 * showBelowAnchor afterwards. Each click first dismisses the window. It then does one of four
 * things: opens the bookmark's URL in a new tab and reselects the current tab, asks before
 * deleting, starts EditBookmarkActivity with the bookmark's fields, or sends the URL through a
 * share chooser.
 */
package com.syderex.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.syderex.browser.R;
import com.syderex.browser.bookmark.BookmarkInfo;
import com.syderex.browser.bookmark.BookmarkManager;
import com.syderex.browser.bookmark.EditBookmarkActivity;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarkPopupMenu extends PopupWindow implements View.OnClickListener {
    /**
     * The bookmark every action works on; its url, id, parentId, name and type are read only when
     * an item is clicked.
     */
    private final BookmarkInfo bookmark;
    private Context context;
    private View anchor;
    public static final int WIDTH_DP = 120;
    public static final int HEIGHT_DP = 184;

    public BookmarkPopupMenu(Context context, BookmarkInfo bookmark, View anchor) {
        this.context = context;
        this.bookmark = bookmark;
        this.anchor = anchor;
        initMenu(context);
    }

    /**
     * Reselects the tab the manager reports as current after a background open. An index of -1
     * falls back to the first tab, so with three tabs and none current, tabs[0] is shown. A null
     * or empty tab list leaves the tabs untouched.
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
        View contentView = inflater.inflate(R.layout.menu_longclick_bookmark, null);
        contentView.findViewById(R.id.item_open_back).setOnClickListener(this);
        contentView.findViewById(R.id.item_delete_bookmark).setOnClickListener(this);
        contentView.findViewById(R.id.item_modify).setOnClickListener(this);
        contentView.findViewById(R.id.item_share).setOnClickListener(this);

        // Sizes are given in dp and converted to pixels for this context.
        setWidth(DensityUtils.dip2px(context, WIDTH_DP));
        setHeight(DensityUtils.dip2px(context, HEIGHT_DP));

        //设置可以获取焦点
        setFocusable(true);

        // A non-null background lets a focusable PopupWindow close on outside touches and the back
        // key on older Android versions.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(contentView);
    }

    private void shareBookmark() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The message is the share_bookmark text, then the URL, a space, and the share_from text.
        String content = context.getResources().getString(R.string.share_bookmark) +
                bookmark.url +
                " " +
                context.getResources().getString(R.string.share_from);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
    }

    /**
     * The bookmarks are deleted only from the positive button, which also logs event a26; cancel
     * just dismisses the dialog.
     */
    private void showDeleteConfirm(final List<BookmarkInfo> bookmarks) {
        final ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.tips),
                context.getString(R.string.bookmark_delete_content));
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
                BookmarkManager.getInstance().deleteBookmark(bookmarks);
                StatisticsHelper.onEvent("a26");
            }
        });
        dialog.show();
    }

    public void showBelowAnchor(int offset) {
        // x is the caller's offset. y is minus a third of the anchor's measured height, so for a
        // 90 px anchor the popup's top sits 30 px above the anchor's bottom edge.
        showAsDropDown(anchor, offset, -anchor.getMeasuredHeight() / 3);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.item_open_back:
                StatisticsHelper.onEvent("Bookmarks_Background_Open_click");
                TabViewManager.getInstance().openUrlInNewTab(bookmark.url, false,false);
                openCurrentTab();
                break;
            case R.id.item_delete_bookmark:
                // deleteBookmark takes a list, so the single bookmark is wrapped in a one-item
                // list.
                ArrayList<BookmarkInfo> ds = new ArrayList<>();
                ds.add(bookmark);
                showDeleteConfirm(ds);
                break;
            case R.id.item_modify:
                // The context is cast to Activity right after starting this intent, so this menu
                // must be built with an Activity. "info" carries the record looked up by the
                // bookmark's parentId; the other extras copy this bookmark's own fields.
                Intent intent = new Intent(context, EditBookmarkActivity.class);
                intent.putExtra("info", BookmarkManager.getInstance().queryBookmarkInfoById(bookmark.parentId));
                intent.putExtra("id", bookmark.id);
                intent.putExtra("name", bookmark.name);
                intent.putExtra("type", bookmark.type);
                intent.putExtra("url", bookmark.url);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.item_share:
                shareBookmark();
                break;
        }
    }
}
