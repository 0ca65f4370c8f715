/*
 * Shows a fixed-size white popup for a long press on an image, with items to view, download and
 * share the image URL, and to report it through the feedback screen. The screenshot passed in is
 * put into CropBitmapCache at construction. View, download and share clear it after acting, while
 * the report item leaves it untouched. View and download act on whatever tab TabViewManager
 * reports as current at click time. Each of those three logs a "web_longpress_menu" event whose
 * key value names the item.
 */
package com.syderex.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.syderex.browser.R;
import com.syderex.browser.cropedit.CropBitmapCache;
import com.syderex.browser.download.DownloadHelper;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.setting.FeedBackActivity;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class ImageLongClickMenu extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    private LayoutInflater inflater;
    /**
     * The image URL taken from the long-press target; every item in onClick uses it.
     */
    private String imageUrl;
    public static final int MENU_WIDTH = 120;
    public static final int MENU_HEIGHT = 180;

    public ImageLongClickMenu(Context context, String imgUrl, String linkUrl, String linkText, Bitmap screenshot) {
        super();
        this.context = context;
        this.imageUrl = imgUrl;
        CropBitmapCache.setCachedBitmap(screenshot);
        initView(context);
    }

    @SuppressLint("InflateParams") private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.menu_longclick_img, null);
        contentView.findViewById(R.id.item_view_img_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_download_img_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_share_img_ll).setOnClickListener(this);
        contentView.findViewById(R.id.item_mark_ad_ll).setOnClickListener(this);
        setWidth(DensityUtils.dip2px(context, MENU_WIDTH));
        setHeight(DensityUtils.dip2px(context, MENU_HEIGHT));
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(contentView);
    }

    private void shareImage() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The share text is the share_img string, the image URL, a space, then the share_from
        // string. It is sent as plain text, not as image data.
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_img)
                + imageUrl + " " + context.getResources().getString(R.string.share_from));
        sendIntent.setType("text/plain");
        try {
            // The intent is wrapped in a chooser titled with the share string. Any Throwable from
            // starting it is caught and dropped, so a failed share just leaves the popup closed.
            context.startActivity(Intent.createChooser(
                    sendIntent, context.getResources().getString(R.string.share)));
        } catch (Throwable t) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_view_img_ll:
                dismiss();
                // Navigates the current tab to the image URL itself.
                TabViewManager.getInstance().getCurrentTab().loadUrl(imageUrl, 0);
                CropBitmapCache.clearCachedBitmap();
                Map<String, String> viewImageEvent = new HashMap<>();
                viewImageEvent.put("web_longpress_menu_key", "longpress_viewimage_click");
                StatisticsHelper.onEventWithParams("web_longpress_menu", viewImageEvent);
                break;
            case R.id.item_download_img_ll:
                dismiss();
                // The page URL passed along with the image URL is read at click time, not when the
                // menu was built.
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
                Map<String, String> shareEvent = new HashMap<>();
                shareEvent.put("web_longpress_menu_key", "longpress_shareimage_click");
                StatisticsHelper.onEventWithParams("web_longpress_menu", shareEvent);
                break;
            case R.id.item_mark_ad_ll:
                dismiss();
                Intent intent = new Intent(context, FeedBackActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", TabViewManager.getInstance().getCurrentUrl() + "++" + imageUrl);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
        }
    }
}
