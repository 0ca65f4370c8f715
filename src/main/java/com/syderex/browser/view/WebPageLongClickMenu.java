/*
 * Shows a white popup for a long press on a web page that combines image, link, selection and page
 * actions. Its items view, download or share the image URL, open the link in the background or a
 * new tab, save the page, copy the selected text or the link, and report through the feedback
 * screen. The constructor stores all target data and caches the screenshot in CropBitmapCache.
 * initView then sizes the popup, hiding the copy-text row when the selection has no visible
 * characters. Each item dismisses first and then uses the stored fields. View also loads into the
 * current tab, and download and report also read the current page URL from TabViewManager at click
 * time.
 */
package com.syderex.browser.view;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.cropedit.CropBitmapCache;
import com.syderex.browser.download.DownloadHelper;
import com.syderex.browser.download.savedpage.SavedPageConstants;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.setting.FeedBackActivity;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.DensityUtils;
import com.syderex.browser.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class WebPageLongClickMenu extends PopupWindow implements View.OnClickListener{
    private Context context;
    private View contentView;
    private LayoutInflater inflater;
    private String linkUrl;
    private String pageUrl;
    private String imageUrl;
    private String pendingImageUrl;
    private String pageTitle;
    private String selectedText;

    public static final int MENU_WIDTH = 150;
    /**
     * The height in dp when the copy-text row is shown. Without that row the code subtracts 32 dp,
     * giving 303 dp.
     */
    public static final int MENU_HEIGHT_WITH_TEXT = 335;

    public WebPageLongClickMenu(Context context, String imgUrl, String linkUrl, String pageUrl,
                                String title, String selectedText, Bitmap screenshot) {
        super();
        this.context = context;
        this.linkUrl = linkUrl;
        this.imageUrl = imgUrl;
        this.pageTitle = title;
        this.pageUrl = pageUrl;
        this.selectedText = selectedText;
        CropBitmapCache.setCachedBitmap(screenshot);
        initView(context);
    }

    /**
     * Ignores null or empty strings. It copies through the application context's clipboard with a
     * null label, so it does not depend on the popup's context.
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

    @SuppressLint("InflateParams") private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.menu_longclick_web_page, null);
        contentView.findViewById(R.id.item_view_img_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_download_img_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_share_img_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_open_back_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_open_new_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_save_page_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_copy_link_text_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_copy_link_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_mark_ad_ll).setOnClickListener(this);

        setWidth(DensityUtils.dip2px(context, MENU_WIDTH));
        // Hide the copy-text item and shrink the menu when there is no visible text
        LinearLayout copyTextLayout = contentView.findViewById(R.id.item_copy_link_text_ll);
        // Text counts as visible only if something remains after removing newlines, tabs and
        // spaces. For example, " \n\t " leaves "" and gives 303 dp, while "a b" leaves "ab" and
        // gives 335 dp. Other whitespace, such as carriage returns, is not removed and counts as
        // text.
        if (selectedText == null) {
            copyTextLayout.setVisibility(View.GONE);
            setHeight(DensityUtils.dip2px(context, MENU_HEIGHT_WITH_TEXT - 32));
        } else {
            String strippedText = selectedText.replaceAll("\n", "");
            strippedText = strippedText.replaceAll("\t", "");
            strippedText = strippedText.replaceAll(" ", "");
            if (strippedText.equals("")) {
                copyTextLayout.setVisibility(View.GONE);
                setHeight(DensityUtils.dip2px(context, MENU_HEIGHT_WITH_TEXT - 32));
            } else {
                setHeight(DensityUtils.dip2px(context, MENU_HEIGHT_WITH_TEXT));
            }
        }
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(contentView);
    }

    private void shareImage() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares the URL as plain text, not the image bytes: the share_img string, the image URL,
        // a space, then the share_from string, in a chooser titled with the share string.
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_img)
                + imageUrl + " " + context.getResources().getString(R.string.share_from));
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent,
                context.getResources().getString(R.string.share)));
    }

    public void setPendingImageUrl(String imageUrl) {
        this.pendingImageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_view_img_ll:
                dismiss();
                // Navigates the current tab to the image URL itself.
                TabViewManager.getInstance().getCurrentTab().loadUrl(imageUrl, 0);
                Map<String, String> viewImageEvent = new HashMap<>();
                viewImageEvent.put("web_longpress_menu_key", "longpress_viewimage_click");
                StatisticsHelper.onEventWithParams("web_longpress_menu", viewImageEvent);
                CropBitmapCache.clearCachedBitmap();
                break;
            case R.id.item_download_img_ll:
                dismiss();
                // The page URL sent with the image is read at click time, not taken from the
                // pageUrl field.
                DownloadHelper.downloadImage(TabViewManager.getInstance().getCurrentUrl(), imageUrl);
                CropBitmapCache.clearCachedBitmap();
                Map<String, String> downloadImageEvent = new HashMap<>();
                downloadImageEvent.put("web_longpress_menu_key", "longpress_saveimage_click");
                StatisticsHelper.onEventWithParams("web_longpress_menu", downloadImageEvent);
                break;
            case R.id.item_share_img_ll:
                dismiss();
                shareImage();
                CropBitmapCache.clearCachedBitmap();
                Map<String, String> shareImageEvent = new HashMap<>();
                shareImageEvent.put("web_longpress_menu_key", "longpress_shareimage_click");
                StatisticsHelper.onEventWithParams("web_longpress_menu", shareImageEvent);
                break;
            case R.id.item_copy_link_text_ll:
                dismiss();
                // A null selection shows the no-text toast and skips copying, cache clearing and
                // the event. Whitespace-only text is copied as is, although initView hides this
                // row for it.
                if (selectedText == null) {
                    ToastUtils.getInstance().showToast(R.string.toast_copy_no_text);
                } else {
                    ToastUtils.getInstance().showToast(R.string.toast_copy_link_text);
                    copyToClipboard(selectedText);
                    CropBitmapCache.clearCachedBitmap();
                    Map<String, String> copyTextEvent = new HashMap<>();
                    copyTextEvent.put("web_longpress_menu_key", "longpress_copyword_click");
                    StatisticsHelper.onEventWithParams("web_longpress_menu", copyTextEvent);
                }
                break;
            case R.id.item_copy_link_ll:
                dismiss();
                // The toast is shown before copying, whether or not copyToClipboard copies
                // anything.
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
                // Uses the title and pageUrl passed to the constructor and logs no statistics
                // event.
                SavedPageConstants.savePage(context, pageTitle, pageUrl);
                CropBitmapCache.clearCachedBitmap();
                break;
            case R.id.item_mark_ad_ll:
                dismiss();
                Intent intent = new Intent(context, FeedBackActivity.class);
                Bundle bundle = new Bundle();
                // Feedback's "url" joins the current page URL and linkUrl with "++", so page P and
                // link L give "P++L". The image URL is not included.
                bundle.putString("url", TabViewManager.getInstance().getCurrentUrl() + "++" + linkUrl);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
        }
    }
}
