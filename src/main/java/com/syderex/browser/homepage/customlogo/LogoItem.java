/*
 * Homepage tile that shows one shortcut's title and logo and reacts to taps. bindItem picks the
 * logo source: a disk copy or an icon download for preset items, and a cache or a host-logo
 * download for URL items. Downloads return through BitmapLoadCallback or HostLogoCallback. They
 * are saved on a background thread and drawn back on the UI thread only if the tile still shows
 * the same url. setContainerViews and setEditLogoDelegate supply logoView, container and
 * editLogoDelegate, which the add-tile click and every long click use.
 */
package com.syderex.browser.homepage.customlogo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.callback.ImageContainerListener;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.network.ImageLoaderHolder;
import com.syderex.browser.network.LogoImageRequest;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.DefaultLogoBitmaps;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.NightModeManager;
import com.syderex.browser.utils.SecurityUtil;
import com.syderex.browser.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class LogoItem extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Current binding; package-visible so the apply tasks can compare its url with the one
     * captured at request time.
     */
    HomepageItem item;
    private TextView titleView;
    /**
     * Package-visible because ApplyLogoTask and ApplyHostLogoTask check it and draw on it from the
     * UI thread.
     */
    TextView realLogoView;
    private HomeLogoView logoView;
    private FrameLayout container;
    /**
     * Generated placeholder from loadLogoImage, kept so its error listener can report it instead
     * of building a new one.
     */
    private Bitmap pendingBitmap;

    private ImageContainerListener editLogoDelegate;

    public LogoItem(Context context) {
        this(context, null);
    }

    public LogoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_logo_home, this);
        realLogoView = findViewById(R.id.real_logo);
        titleView = findViewById(R.id.tv_logo);
        Drawable topDrawable = ForEverApp.getAppContext().getResources().getDrawable(R.drawable.logo_homepage_selector);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set
        // first; each icon here is a square of getIconPxSize pixels.
        topDrawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
        titleView.setCompoundDrawables(null, topDrawable, null, null);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Shows a custom or generated logo at once, then requests the host logo. item.url is captured
     * as pageUrl so a late response can be dropped if the tile was rebound meanwhile. Requires a
     * non-null item.
     */
    private void loadLogoImage() {
        if (realLogoView != null) {
            Bitmap logoBitmap = CustomLogoManager.getInstance().getItemLogo(item);
            if (logoBitmap != null) {
                setBitmapToLogoView(logoBitmap);
            } else {
                pendingBitmap = DefaultLogoBitmaps.createLogo(UrlUtils.getLogoText(item.name));
                setBitmapToLogoView(pendingBitmap);
            }
        }

        final String pageUrl = item.url;
        String host = UrlUtils.getHost(pageUrl);
        // With no host, no logo URL can be built, so the generated logo is drawn and reported and
        // no request is sent.
        if (TextUtils.isEmpty(host)) {
            setDefaultLogo(pageUrl);
            return;
        }
        // The host is lowercased before hashing, so hosts that differ only in case share one key,
        // one request URL and one saved file name.
        String key = SecurityUtil.getMD5(host.toLowerCase());
        final String imgUrl = AppConfig.LOGO_URL_PREFIX + key + ".png";
        // Width and height 0 let Volley decode at full size; RGB_565 drops alpha and halves memory
        // per pixel.
        ImageRequest imgRequest = new ImageRequest(imgUrl, new
                BitmapLoadCallback(this, key, pageUrl), 0, 0, Bitmap.Config.RGB_565, new
                Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Fall back to the generated logo unless a cached one is available
                        if (realLogoView != null) {
                            if (CustomLogoManager.getInstance().getItemLogo(item) == null) {
                                // pendingBitmap is already on screen from the start of
                                // loadLogoImage, so it is only reported; otherwise a generated
                                // logo is made, reported and drawn.
                                if (pendingBitmap != null) {
                                    LogoStats.onDefaultLogo("logo_draw", pageUrl, UrlUtils.getLogoText(item.name), pendingBitmap);
                                } else {
                                    Bitmap bitmap = DefaultLogoBitmaps.createLogo(UrlUtils.getLogoText(item.name));
                                    LogoStats.onDefaultLogo("logo_draw", pageUrl, UrlUtils.getLogoText(item.name), bitmap);
                                    setBitmapToLogoView(bitmap);
                                }
                            }
                        }
                    }
                });
        ImageLoaderHolder.getInstance().getRequestQueue().add(imgRequest);
    }

    private void loadHostLogo() {
        // The default drawable shows until a download or its error handler replaces it; it also
        // stays when iconKey is empty.
        if (realLogoView != null) {
            Drawable topDrawable = ForEverApp.getAppContext().getResources().getDrawable(R.drawable.logo_default);
            topDrawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
            realLogoView.setCompoundDrawables(null, topDrawable, null, null);
        }
        final String pageUrl = item.url;
        final String key =item.iconKey;
        if (TextUtils.isEmpty(key)){
            return;
        }
        // Icon URLs without a host are skipped
        try {
            Uri.parse(item.iconUrl).getHost().hashCode();
        } catch (Exception e){
            return;
        }
        LogoImageRequest imgRequest = new LogoImageRequest(item.iconUrl, new
                HostLogoCallback(this, pageUrl, item.iconUrl), 0, 0, Bitmap.Config.RGB_565, new
                Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the custom logo wins, then a generated one; the choice is
                        // reported and drawn directly with the usual icon bounds.
                        Bitmap bitmap = CustomLogoManager.getInstance().getItemLogo(item);
                        if (bitmap == null){
                             bitmap = DefaultLogoBitmaps.createLogo(UrlUtils.getLogoText(item.name));
                        }
                        LogoStats.onDefaultLogo("logo_draw",pageUrl,UrlUtils.getLogoText(item.name),bitmap);
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        drawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
                        realLogoView.setCompoundDrawables(null, drawable, null, null);
                    }
                },key);
        ImageLoaderHolder.getInstance().getRequestQueue().add(imgRequest);
    }

    /**
     * nav_id is the item id when positive, else the host of its url; with neither, the nav_l event
     * is sent with no parameters.
     */
    private void reportNavClick (HomepageItem homepageItem){
        Map<String, String> params = new HashMap<String, String>();
        if (homepageItem.id >0){
            params.put("nav_id",String.valueOf(homepageItem.id));
        }else {
            if (!TextUtils.isEmpty(homepageItem.url)){
                params.put("nav_id",UrlUtils.getHost(homepageItem.url));
            }
        }
        StatisticsHelper.onEventWithParams("nav_l",params);
    }

    /**
     * Requires realLogoView; alpha is reset on every draw so a reused tile follows the current
     * night mode.
     */
    final void setBitmapToLogoView(Bitmap bitmap) {

        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
        realLogoView.setCompoundDrawables(null, drawable, null, null);
        if (ConfigManager.getInstance().isNightMode()){
            realLogoView.setAlpha(NightModeManager.dimAlpha);
        }else {
            realLogoView.setAlpha(NightModeManager.fullAlpha);

        }
    }
    public void bindItem(HomepageItem item) {
        // The field is assigned before the null check, so binding null clears the item while the
        // title and logo on screen stay as they were.
        this.item = item;
        if (item == null)
            return;
        if (!TextUtils.isEmpty(item.name)) {
            titleView.setText(this.item.name);
        }
        // Preset items (positive id) and items without a url take this branch; URL-only shortcuts
        // go to the cache and host-logo path below.
        if (item.id > 0 || TextUtils.isEmpty(item.url)) {
            if (!TextUtils.isEmpty(item.iconUrl)) {
                // Same getMD5-of-iconUrl key under LogoStats.getLogoDir() that SaveHostLogoTask
                // writes, so a stored icon skips the network.
                String key = SecurityUtil.getMD5(item.iconUrl);
                Bitmap logoBitmap = FileUtils.loadBitmap(LogoStats.getLogoDir() + key);
                if (logoBitmap != null) {
                    setBitmapToLogoView(logoBitmap);
                } else {
                    loadHostLogo();
                }
            } else if (!TextUtils.isEmpty(item.url)) {
                setBitmapToLogoView(CustomLogoManager.getInstance().getLogoForUrl(item.url));
            }else if (item.name.equals(HomeLogoView.ADD_NAME)){
                Drawable topDrawable = ForEverApp.getAppContext().getResources().getDrawable(R.drawable.edit_logo_add);
                topDrawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
                realLogoView.setCompoundDrawables(null, topDrawable, null, null);
            }

        } else {
            // getCachedLogo is tried first; loadLogoImage runs only on a miss.
            Bitmap logoBitmap = CustomLogoManager.getInstance().getCachedLogo(item.url);
            if (logoBitmap != null) {
                setBitmapToLogoView(logoBitmap);
            } else {
                loadLogoImage();
            }
        }
    }

    /**
     * Same alpha choice as setBitmapToLogoView, but driven by the caller's flag instead of
     * ConfigManager.
     */
    public void setItemAlpha(boolean night){
        if (night){
            realLogoView.setAlpha(NightModeManager.dimAlpha);
        }else {
            realLogoView.setAlpha(NightModeManager.fullAlpha);
        }
    }

    public void setContainerViews(FrameLayout container, HomeLogoView logoView) {
        this.container = container;
        this.logoView = logoView;
    }


    @Override
    public void onClick(View v) {
        // A tile bound with null has nothing to open.
        if (item == null) {
            return;
        }
        if (item.name.equals(HomeLogoView.ADD_NAME)){
            // location is reused: it first holds the logo view's position, then the container's.
            // The first delegate argument is therefore the grid's offset inside the container.
            int[] location = new int[2];
            logoView.getLocationOnScreen(location);
            int gridTop = location[1];
            container.getLocationOnScreen(location);
            LogUtils.d("TEST","grid height:"+String.valueOf(gridTop));
            LogUtils.d("TEST","mEditLogoDelegate:"+(editLogoDelegate == null));
            // When the logo count has reached MAX_COUNT the last flag is false, otherwise true;
            // the other arguments match. Example: a logo view at screen y 600 and a container at
            // 200 give 400 and 200.
            if (CustomLogoManager.getInstance().getLogoCount() == CustomLogoManager.MAX_COUNT){
                editLogoDelegate.onContainerLayout(gridTop - location[1],
                        location[1], container,
                        false, false);
            }else {
                editLogoDelegate.onContainerLayout(gridTop - location[1],
                        location[1], container,
                        false, true);
            }
        }else {
            // Other tiles report the click, then open the normalized url through TabViewManager
            // and call notifySetDefault.
            String url = UrlUtils.normalizeUrl(item.url);
            reportNavClick(item);
            TabViewManager.getInstance().jsShowContent(url, null);
            ConfigManager.getInstance().notifySetDefault();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Unlike onClick, any tile, the add tile included, opens the edit layout, always with a
        // false last flag.
        int[] location = new int[2];
        logoView.getLocationOnScreen(location);
        int gridTop = location[1];
        LogUtils.d("TEST","grid height:"+String.valueOf(gridTop));
        container.getLocationOnScreen(location);
        LogUtils.d("TEST","mEditLogoDelegate:"+(editLogoDelegate == null));
        // As in onClick: the grid's offset inside the container, then the container's top.
        editLogoDelegate.onContainerLayout(gridTop - location[1], location[1], container,
                false, false);
        logoView.setIsLogoLongClick(true);
        // Returning true consumes the long press, so onClick does not also fire.
        return true;
    }

    /**
     * Requires a bound item; used when the page url has no host.
     */
    protected void setDefaultLogo(String url) {
        Bitmap bitmap = DefaultLogoBitmaps.createLogo(UrlUtils.getLogoText(item.name));
        LogoStats.onDefaultLogo("logo_draw", url, UrlUtils.getLogoText(item.name), bitmap);
        setBitmapToLogoView(bitmap);
    }

    public void setEditLogoDelegate(ImageContainerListener listener) {
        this.editLogoDelegate = listener;
    }
}
