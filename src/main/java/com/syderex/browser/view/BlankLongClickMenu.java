/*
 * Shows a fixed-size white popup for a long press on an empty area of a page, with items to save
 * the page, edit the screenshot, and a third share-labelled item. The constructor puts the
 * screenshot into the shared CropBitmapCache before inflating, so it is cached before any item can
 * be tapped. Each item dismisses the popup first. Save-page and share then clear the cached
 * bitmap, while edit leaves it cached and starts CropEditActivity.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.syderex.browser.R;
import com.syderex.browser.callback.CancelListener;
import com.syderex.browser.cropedit.CropBitmapCache;
import com.syderex.browser.cropedit.CropEditActivity;
import com.syderex.browser.download.savedpage.SavedPageConstants;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.DensityUtils;

public class BlankLongClickMenu extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    private LayoutInflater inflater;
    private View menuBg;
    /**
     * Both sizes are in dp and are converted to pixels with DensityUtils when initView sizes the
     * window.
     */
    public static final int MENU_WIDTH = 110;
    public static final int MENU_HEIGHT = 142;

    private String url;
    private String title;
    private CancelListener callback;

    public BlankLongClickMenu(Context context, String url, String title, Bitmap screenshot, CancelListener callback) {
        super();
        this.context = context;
        this.url = url;
        this.title = title;
        this.callback = callback;
        CropBitmapCache.setCachedBitmap(screenshot);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflating with a null parent means the layout's root layout params are ignored, so the
        // width and height set below decide the popup's size.
        contentView = inflater.inflate(R.layout.menu_longclick_blank, null);
        menuBg = contentView.findViewById(R.id.menu_bg);
        contentView.findViewById(R.id.item_savepage_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_edit_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_share_ll).setOnClickListener(this);
        menuBg.setBackgroundColor(contentView.getResources().getColor(android.R.color.white));
        setWidth(DensityUtils.dip2px(context, MENU_WIDTH));
        setHeight(DensityUtils.dip2px(context, MENU_HEIGHT));
        // Being focusable lets the popup receive touches and key events. Together with the
        // non-null background drawable set next, this lets a back press or an outside touch
        // dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_savepage_ll:
                dismiss();
                // The cache is cleared before saving because the save uses only title and url, not
                // the screenshot.
                CropBitmapCache.clearCachedBitmap();
                SavedPageConstants.savePage(context, title, url);
                break;
            case R.id.item_edit_ll:
                dismiss();
                Intent cropIntent = new Intent(context, CropEditActivity.class);
                // The editor is started without extras. This is the only item in this menu that
                // leaves the screenshot in CropBitmapCache after the popup closes.
                context.startActivity(cropIntent);
                StatisticsHelper.onEvent("a5");
                break;
            case R.id.item_share_ll:
                dismiss();
                // The listener is optional. When it is null, this item only dismisses, clears the
                // cache and logs its event.
                if (null != callback) {
                    callback.onCancel();
                }
                CropBitmapCache.clearCachedBitmap();
                StatisticsHelper.onEvent("a6");
                break;
        }
    }
}
