/*
 * Shows a fixed-size white popup for a long press on a link. Its items open the link in the
 * background or a new tab, save the current page, copy the link text or URL, or report the link
 * through the feedback screen. The constructor captures the current page URL from TabViewManager
 * and caches the screenshot in CropBitmapCache before inflating the layout. Every item dismisses
 * the popup first, and all but the report item then clear the cached bitmap. The open and copy
 * items also log a "web_longpress_menu" event whose key value names the item.
 */
package com.syderex.browser.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.cropedit.CropBitmapCache;
import com.syderex.browser.download.savedpage.SavedPageConstants;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.setting.FeedBackActivity;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.DensityUtils;
import com.syderex.browser.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class LinkLongClickMenu extends PopupWindow implements View.OnClickListener{
    private Context context;
    private View contentView;
    private LayoutInflater inflater;
    private String linkUrl;
    private String linkText;
    private String title;
    /**
     * A snapshot of the page URL taken when the menu was created, which save-page uses. The report
     * item instead reads the current URL again at click time.
     */
    private String pageUrl;
    public static final int MENU_WIDTH = 150;
    public static final int MENU_HEIGHT = 210;

    /**
     * title is the current page's title; save page saves the current page.
     */
    public LinkLongClickMenu(Context context, String linkUrl, String linkText,
                             String title, Bitmap screenshot) {
        super();
        this.context = context;
        this.linkUrl = linkUrl;
        this.linkText = linkText;
        this.title = title;
        this.pageUrl = TabViewManager.getInstance().getCurrentUrl();
        CropBitmapCache.setCachedBitmap(screenshot);
        initView(context);
    }

    /**
     * Copies through the application context's clipboard with a null label, so it does not depend
     * on the popup's context. Null or empty strings are ignored and nothing is copied.
     */
    private void copyToClipboard(String str) {
        if (str != null && str.length() > 0) {
            Context ctx = ForEverApp.getInstance();
            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            if (!TextUtils.isEmpty(str)) {
                ClipData clipData = ClipData.newPlainText(null, str);
                //noinspection ConstantConditions
                clipboard.setPrimaryClip(clipData);
            }
        }
    }

    private void resetTabState() {
        // Called only by the open-in-background item, right after the new tab is requested.
        ConfigManager.getInstance().notifyAdToast(false);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.menu_longclick_link, null);
        contentView.findViewById(R.id.item_open_back_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_open_new_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_save_page_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_copy_link_text_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_copy_link_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_mark_ad_ll).setOnClickListener(this);
        setWidth(DensityUtils.dip2px(context, MENU_WIDTH));
        setHeight(DensityUtils.dip2px(context, MENU_HEIGHT));
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(contentView);
    }

    /**
     * Replaces the link text the copy-text item copies.
     */
    public void setLinkText(String linkText) {
        // onClick reads linkText only when the item is tapped, so an update made any time before
        // that takes effect. Null or empty text copies nothing, but the toast still shows.
        this.linkText = linkText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_copy_link_text_ll:
                dismiss();
                // The toast is shown before copying, whether or not copyToClipboard actually
                // copies anything.
                ToastUtils.getInstance().showToast(R.string.toast_copy_link_text);
                copyToClipboard(linkText);
                CropBitmapCache.clearCachedBitmap();
                Map<String, String> copyLinkTextEvent = new HashMap<>();
                copyLinkTextEvent.put("web_longpress_menu_key", "longpress_copyword_click");
                StatisticsHelper.onEventWithParams("web_longpress_menu", copyLinkTextEvent);
                break;
            case R.id.item_copy_link_ll:
                dismiss();
                ToastUtils.getInstance().showToast(R.string.toast_copy_link);
                copyToClipboard(linkUrl);
                CropBitmapCache.clearCachedBitmap();
                Map<String, String> copyLinkEvent = new HashMap<>();
                copyLinkEvent.put("web_longpress_menu_key", "longpress_copylink_click");
                StatisticsHelper.onEventWithParams("web_longpress_menu", copyLinkEvent);
                break;
            case R.id.item_open_new_ll:
                dismiss();
                // The only difference from the background item below is the third argument; the
                // background path also calls resetTabState.
                TabViewManager.getInstance().openInNewTab(linkUrl, false, true);
                CropBitmapCache.clearCachedBitmap();
                Map<String, String> openInNewTagEvent = new HashMap<>();
                openInNewTagEvent.put("web_longpress_menu_key", "longpress_openinnewtab_click");
                StatisticsHelper.onEventWithParams("web_longpress_menu", openInNewTagEvent);
                break;
            case R.id.item_open_back_ll:
                dismiss();
                TabViewManager.getInstance().openInNewTab(linkUrl, false, false);
                CropBitmapCache.clearCachedBitmap();
                resetTabState();
                Map<String, String> openBackgroundEvent = new HashMap<>();
                openBackgroundEvent.put("web_longpress_menu_key", "longpress_openinbackground_click");
                StatisticsHelper.onEventWithParams("web_longpress_menu", openBackgroundEvent);
                break;
            case R.id.item_save_page_ll:
                dismiss();
                // Unlike the open and copy items, this one logs no statistics event.
                SavedPageConstants.savePage(context, title, pageUrl);
                CropBitmapCache.clearCachedBitmap();
                break;
            case R.id.item_mark_ad_ll:
                dismiss();
                Intent intent = new Intent(context, FeedBackActivity.class);
                Bundle bundle = new Bundle();
                // Feedback receives "url" as the current page URL, "++", then the link URL. For
                // example, page P and link L give "P++L".
                bundle.putString("url", TabViewManager.getInstance().getCurrentUrl() + "++" + linkUrl);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
        }
    }
}
