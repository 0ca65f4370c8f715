/*
 * Row view for one recommended site. It shows the site's title, description and icon, opens the
 * site in the activity's preview panel when tapped, and adds it to the custom logos through its
 * add button. bind stores the item, sets the texts, marks the button by whether the logo manager
 * already holds the url, and then loads the icon. Icons come from local files or a disk cache, and
 * otherwise from a network request. A fetched icon is drawn only if the row still shows the same
 * url, and it is then written to the cache under three names. The added flag mirrors the button's
 * selected state and decides what the add button does.
 */
package com.syderex.browser.homepage.customlogo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syderex.browser.R;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.network.ImageLoaderHolder;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.ClickUtils;
import com.syderex.browser.utils.DensityUtils;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.ToastUtils;
import com.syderex.browser.utils.UrlUtils;
import com.syderex.browser.utils.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

public class RecommendItem extends RelativeLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView describeView;
    private ImageView iconView;
    private ImageView addButton;
    private HomepageItem logoInfo;
    /**
     * True while the item's url is among the custom logos. It is set in bind and after a
     * successful add.
     */
    private boolean added;

    private String TAG = "RecommendItem";

    public RecommendItem(Context context) {
        this(context, null);
    }

    public RecommendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    /**
     * onClick switches on the root id and the button id set here. Giving the button container a
     * listener, even a null one, makes it clickable, so taps around the button are absorbed there
     * and do not open the preview.
     */
    private void initViews() {
        inflate(getContext(), R.layout.item_recommend, this);
        setId(R.id.item_recommend_root);
        titleView = findViewById(R.id.tv_title);
        describeView = findViewById(R.id.tv_describe);
        addButton = findViewById(R.id.btn_add);
        iconView = findViewById(R.id.iv_icon);
        setOnClickListener(this);
        addButton.setOnClickListener(this);
        findViewById(R.id.rl_btn).setOnClickListener(null);
    }

    /**
     * Does nothing when there is no item or no url.
     */
    private void loadIcon() {
        if (logoInfo == null || TextUtils.isEmpty(logoInfo.url)) {
            return;
        }

        // Local icons are shrunk to a 20 dp square and read from files/icon under a name derived
        // from the url. A default drawable is used when that file is missing.
        if (logoInfo.isLocalIcon) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
            layoutParams.width = DensityUtils.dip2px(getContext(), 20.0F);
            layoutParams.height = DensityUtils.dip2px(getContext(), 20.0F);
            iconView.setLayoutParams(layoutParams);

            Bitmap bitmap = FileUtils.readBitmap(String.format(
                "%s/%s/%s",
                getContext().getFilesDir().toString(),
                "icon",
                UrlUtils.toFileName(logoInfo.url)));
            if (null != bitmap) {
                iconView.setImageBitmap(bitmap);
            } else {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
            }
        } else {
            // Remote icons are first looked up in the disk cache by the MD5 of the icon address; a
            // hit ends the method here.
            Bitmap bitmap = FileUtils.readBitmap(LogoIconCache.getDiskCachePath(SecurityUtil.getMD5(logoInfo.iconUrl)));
            if (null != bitmap) {
                iconView.setImageBitmap(bitmap);
            } else {
                if (null != iconView) {
                    // The placeholder stays visible while the request runs, or for good if no
                    // request is sent.
                    iconView.setImageResource(R.drawable.logo_default);
                }

                // Captured so the callbacks can tell whether the row was bound to another item
                // before the answer arrived.
                final String url = logoInfo.url;
                final String iconUrl = logoInfo.iconUrl;

                // skip icon urls without a parsable host
                String iconHost = null;
                try {
                    iconHost = Uri.parse(iconUrl).getHost();
                    // getHost returns null for an address without a host, and this call then
                    // throws. Such icons keep the placeholder and send no request.
                    iconHost.hashCode();
                } catch (Exception e) {
                    return;
                }


                // A maximum width and height of zero ask Volley for the image at its own size,
                // decoded as RGB_565.
                ImageRequest request = new ImageRequest(logoInfo.iconUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(final Bitmap loadedBitmap) {
                            if (null == loadedBitmap) {
                                return;
                            }
                            // Draws only if the row still shows the url this request was made for.
                            if (null != iconView && TextUtils.equals(url, logoInfo.url)) {
                                iconView.setImageBitmap(loadedBitmap);
                            }

                            // The disk writes run off the main thread. The bitmap is stored under
                            // the url's file name, the url's MD5 and the icon address's MD5; the
                            // last of these is the key looked up above.
                            ThreadManager.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    String fileName = UrlUtils.toFileName(url);
                                    FileUtils.saveBitmap(loadedBitmap, LogoIconCache.getCacheDir(), fileName);
                                    LogUtils.debug(TAG, "saveBitmapToFile ~~~host~~~  " + fileName);

                                    String md5 = SecurityUtil.getMD5(url);
                                    FileUtils.saveBitmap(loadedBitmap, LogoIconCache.getCacheDir(), md5);
                                    LogUtils.debug(TAG, "saveBitmapToFile ~~~md5~~~  " + md5);

                                    String iconMd5 = SecurityUtil.getMD5(iconUrl);
                                    FileUtils.saveBitmap(loadedBitmap, LogoIconCache.getCacheDir(), iconMd5);
                                    LogUtils.debug(TAG, "saveBitmapToFile ~~~md5~~~  " + iconMd5);
                                }
                            });
                        }

                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only while the row still shows the url this request was made for.
                        if (null != iconView && TextUtils.equals(url, logoInfo.url)) {
                            iconView.setImageResource(R.drawable.logo_default);
                        }
                    }

                });
                ImageLoaderHolder.getInstance().getRequestQueue().add(request);

            }
        }
    }

    /**
     * The context must be an Activity, or the cast throws. Nothing happens if the activity has no
     * PreviewView with this id.
     */
    private void openPreview() {
        View previewView = ((Activity) getContext()).findViewById(R.id.preview_view);
        if (previewView != null && previewView instanceof PreviewView) {
            previewView.setVisibility(VISIBLE);
            ((PreviewView) previewView).loadUrl(logoInfo.url);
        }
    }

    /**
     * A null item is stored, but the texts, button and icon are left as they were.
     */
    public void bind(HomepageItem item) {
        logoInfo = item;

        if (item == null) {
            return;
        }

        if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(logoInfo.title);
        } else {
            titleView.setText("");
        }

        if (!TextUtils.isEmpty(logoInfo.description)) {
            describeView.setText(logoInfo.description);
        } else {
            describeView.setText("");
        }

        if (!TextUtils.isEmpty(logoInfo.url)) {
            if (CustomLogoManager.getInstance().containsUrl(logoInfo.url)) {
                addButton.setSelected(true);
                added = true;
            } else {
                added = false;
                addButton.setSelected(false);
            }
        }

        loadIcon();
    }

    @Override
    public void onClick(View v) {
        // Taps that come faster than ClickUtils allows are dropped, on both the row and the
        // button.
        if (ClickUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.item_recommend_root:
                openPreview();
                break;
            case R.id.btn_add:
                // An already added site opens the preview instead of being added a second time.
                if (added) {
                    openPreview();
                } else {
                    // This runs before the count check, so it also runs when the add is then
                    // refused.
                    ConfigManager.getInstance().setUserType();
                    // Adds only while the count is below MAX_COUNT. At the limit, a toast is shown
                    // and added stays false.
                    if (CustomLogoManager.getInstance().getCount() < CustomLogoManager.MAX_COUNT) {
                        added = true;
                        addButton.setSelected(true);
                        CustomLogoManager.getInstance().addLogo(logoInfo.id, logoInfo.title, logoInfo.url);

                        // Only remote items report the add event, with the item id sent as nav_id.
                        if (!logoInfo.isLocalIcon) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("nav_id", String.valueOf(logoInfo.id));
                            StatisticsHelper.onEventWithParams("a1", params);
                        }

                    } else {
                        ToastUtils.getInstance().showShort(R.string.edit_logo_max_tip);
                    }
                }
                break;
        }
    }
}
