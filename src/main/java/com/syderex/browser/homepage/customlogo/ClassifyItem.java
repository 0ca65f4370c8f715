/*
 * Shows one category as a clickable tile with a title, a description and a logo. setInfo fills the
 * text and starts loadIcon. loadIcon first reads a bitmap stored on disk under the MD5 of the logo
 * URL, then falls back to a Volley ImageLoader download that also writes the image to disk. A tap
 * opens the activity's navigate-list view on this tile's category.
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.syderex.browser.R;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.network.ImageLoaderHolder;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.SecurityUtil;
import com.syderex.browser.utils.UrlUtils;

/**
 * 分类view
 *
 */

public class ClassifyItem extends RelativeLayout implements  View.OnClickListener {

    private TextView titleView;
    private TextView describeView;
    private ImageView iconView;

    /**
     * Current category; the download callbacks compare against it to ignore results for a URL the
     * item no longer shows.
     */
    private ClassifyInfo info;

    public ClassifyItem(Context context) {
        this(context, null);
    }

    public ClassifyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.item_classify, this);

        titleView = findViewById(R.id.tv_title);
        describeView = findViewById(R.id.tv_describe);
        iconView = findViewById(R.id.iv_icon);

        setOnClickListener(this);
    }

    /**
     * No-op without a logo URL; the disk lookup runs on the calling thread before any network
     * request is made.
     */
    private void loadIcon() {
        if (info == null || TextUtils.isEmpty(info.logoUrl)) {
            return;
        }
        // The MD5 of the URL is the file key, the same name written by the second save below.
        Bitmap bitmap = FileUtils.readBitmap(LogoStats.getPath(SecurityUtil.getMD5(info.logoUrl)));
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
        } else {
            if (iconView != null) {
                // The placeholder shows while the download is pending and stays if it fails.
                iconView.setImageResource(R.drawable.logo_default);
            }
            // Captured so the callbacks test against the URL asked for, not whatever info holds
            // when they run.
            final String url = info.logoUrl;
            // 地址无法解析出host时不加载
            try {
                String host = Uri.parse(url).getHost();
                // getHost returns null for a URL with no host, so this call throws and the catch
                // returns before any request is made.
                host.hashCode();
            } catch (Exception ignore) {
                return;
            }

            ImageLoaderHolder.getInstance().getImageLoader().get(info.logoUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                    // A null bitmap keeps the current icon, and so does an item rebound meanwhile to
                    // another logo.
                    if(response.getBitmap() != null && iconView != null && info != null
                            && TextUtils.equals(url, info.logoUrl)) {
                        iconView.setImageBitmap(response.getBitmap());
                    }
                    // Disk writes run off the UI thread for every response, storing the image
                    // under two names: the URL's file name and its MD5.
                    ThreadManager.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            String fileName = UrlUtils.getFileName(url);
                            FileUtils.saveBitmap(response.getBitmap(), LogoStats.getDir(), fileName);
                            String identifier = SecurityUtil.getMD5(url);
                            FileUtils.saveBitmap(response.getBitmap(), LogoStats.getDir(), identifier);
                        }
                    });
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Resets to the placeholder only if this item still shows the same logo URL.
                    if (iconView != null && info != null && TextUtils.equals(url, info.logoUrl)) {
                        iconView.setImageResource(R.drawable.logo_default);
                    }
                }
            });
        }
    }

    /**
     * A null info is stored and nothing else changes. An empty title or description leaves the
     * previous text in the view, and an empty logo URL shows the default logo.
     */
    public void setInfo(ClassifyInfo info) {
        this.info = info;
        if (this.info == null) {
            return;
        }
        if (!TextUtils.isEmpty(this.info.title)) {
            this.titleView.setText(this.info.title);
        }
        if (!TextUtils.isEmpty(this.info.description)) {
            this.describeView.setText(this.info.description);
        }
        if (!TextUtils.isEmpty(this.info.logoUrl)) {
            loadIcon();
        } else if (iconView != null) {
            iconView.setImageResource(R.drawable.logo_default);
        }
    }

    @Override
    public void onClick(View v) {
        // Assumes the view was inflated with an Activity context; any other context makes this
        // cast throw.
        Activity activity = ((Activity) getContext());
        View listView = activity.findViewById(R.id.view_navigate_list);
        // If no navigate-list view of the right type is found in the activity, the tap does
        // nothing.
        if (listView != null) {
            if (listView instanceof NavigateListView) {
                listView.setVisibility(VISIBLE);
                NavigateListView list = (NavigateListView) listView;
                list.setCategory(info);
            }
        }
    }

}
