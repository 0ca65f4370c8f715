/*
 * Shows a small long-press popup for one bookmark folder with delete and modify actions. Delete
 * passes through a confirmation dialog before BookmarkManager removes the folder; modify opens the
 * folder editor with the folder and its parent. The folder and the anchor view are fixed at
 * construction.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.syderex.browser.R;
import com.syderex.browser.bookmark.BookmarkCreateNewFolderActivity;
import com.syderex.browser.bookmark.BookmarkInfo;
import com.syderex.browser.bookmark.BookmarkManager;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFolderMenu extends PopupWindow implements View.OnClickListener{

    /**
     * Sizes in dp; setupContent() converts them to pixels.
     */
    public static final int MENU_WIDTH = 120;
    public static final int MENU_HEIGHT = 92;
    private Context context;
    private View anchorView;
    private final BookmarkInfo folder;

    public BookmarkFolderMenu(Context context, BookmarkInfo folder, View anchorView) {
        this.context = context;
        this.folder = folder;
        this.anchorView = anchorView;
        setupContent(context);
    }

    private void setupContent(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.menu_longclick_bookmarl_folder, null);
        contentView.findViewById(R.id.item_delete_folder).setOnClickListener(this);
        contentView.findViewById(R.id.item_modify_folder).setOnClickListener(this);


        setWidth(DensityUtils.dip2px(context,MENU_WIDTH));
        setHeight(DensityUtils.dip2px(context,MENU_HEIGHT));
        // Being focusable with a background drawable lets an outside touch or the back key dismiss
        // the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(contentView);
    }

    /**
     * Places the popup below the anchor, shifted right by screenX pixels and raised by a third of
     * the anchor's measured height, so the anchor must already have been measured.
     */
    public void showAt(int screenX){
        showAsDropDown(anchorView,screenX,-anchorView.getMeasuredHeight()/3);
    }


    @Override
    public void onClick(View v) {
        // The popup is dismissed first, before any dialog or screen opens.
        dismiss();
        switch (v.getId()){
            case R.id.item_delete_folder:
                List<BookmarkInfo> deleteList = new ArrayList<>();
                deleteList.add(folder);
                confirmDeleteFolder(deleteList);
                break;
            case R.id.item_modify_folder:
                Intent intent = new Intent(context, BookmarkCreateNewFolderActivity.class);
                intent.putExtra("key_type", "modify_folder");
                // The parent is looked up by parentId and sent as "info"; the folder itself goes
                // as "modify_folder_info".
                BookmarkInfo parent =  BookmarkManager.getInstance().queryBookmarkInfoById(folder.parentId);
                intent.putExtra("info", parent);
                intent.putExtra("modify_folder_info", folder);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * The folder is deleted and the statistics event sent only from the positive button; cancel
     * only closes the dialog.
     */
    private void confirmDeleteFolder(final List<BookmarkInfo> deleteList) {

            final ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.tips), context.getString(R.string.bookmark_delete_content));
            dialog.setWarnText(context.getResources().getString(R.string.delete_folder_warn));
            dialog.setWarnTextColor(context.getResources().getColor(R.color.dialog_ssl_description_text_color));
            dialog.setTipText(context.getString(R.string.delete_folder_tip));
            dialog.setNegativeButton(context.getString(R.string.cancel), (new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            }));

            dialog.setPositiveButton(context.getString(R.string.ok), (new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    BookmarkManager.getInstance().deleteBookmark(deleteList);
                    StatisticsHelper.onEvent("a26");
                }
            }));
            dialog.show();
    }


}
