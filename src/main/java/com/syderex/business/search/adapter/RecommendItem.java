/*
 * A list row for one recommendation entry. Binding sets the icon and night-mode styling right away
 * and starts background loads of the title and summary text for the current keyword. Loaded text
 * is applied on the main thread only if the row still shows the same keyword and entry, because
 * rows are recycled. Clicking the arrow view hands the entry's URL to the input listener; clicking
 * anywhere else on the row hands it to the click listener.
 */
package com.syderex.business.search.adapter;

import app.search.core.data.SuggestionInputListener;
import app.search.core.data.TextLoadCallback;
import app.search.core.data.TextLoadTask;
import app.search.core.data.model.RecommendEntry;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.history.HistoryItemListener;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.NightModeManager;
import com.syderex.browser.utils.UrlUtils;

public class RecommendItem extends LinearLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private TextView summaryView;
    private ImageView rightView;
    private HistoryItemListener clickListener;
    private SuggestionInputListener handler;
    private RecommendEntry data;
    private String keyword;
    private TextLoadTask titleLoadTask;
    private TextLoadTask summaryLoadTask;

    public RecommendItem(Context context) {
        this(context, null);
    }

    public RecommendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.recommend_item, this);
        this.titleView = findViewById(R.id.common_tv_title);
        this.summaryView = findViewById(R.id.common_tv_summary);
        this.iconView = findViewById(R.id.common_img_icon);
        rightView = findViewById(R.id.common_img_right);
        // The arrow and the whole row share one onClick, which tells them apart by the view passed
        // in.
        rightView.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void bind(RecommendEntry data) {
        // The entry is stored before the null check. Binding null therefore still makes pending
        // loads for the previous entry drop their text.
        this.data = data;
        if (null == data) return;
        if (!TextUtils.isEmpty(this.data.titleUrl)) {
            // With no keyword, no load starts. The title and summary then keep whatever text the
            // recycled row showed last.
            if (null != keyword) {
                titleLoadTask = new TextLoadTask(this.data.titleUrl, keyword, titleCallback(data));
                ThreadManager.execute(titleLoadTask);
            }
        }
        if (!TextUtils.isEmpty(this.data.url)) {
            // The summary loads from the normalized page URL, while the title loads from titleUrl
            // exactly as given.
            String summaryUrl = UrlUtils.normalizeUrl(this.data.url);
            if (null != keyword) {
                summaryLoadTask = new TextLoadTask(summaryUrl, keyword, summaryCallback(data));
                ThreadManager.execute(summaryLoadTask);
            }
        }
        // The icon file lives under the app's files directory in an icon folder, named by
        // UrlUtils.toFileName of the entry URL. If it is missing, the default icon is set, so a
        // recycled row never keeps the previous entry's icon.
        Bitmap icon = FileUtils.loadBitmap(String.format("%s/%s/%s", getContext().getFilesDir().toString(), "icon", UrlUtils.toFileName(data.url)));
        if (null != icon) {
            iconView.setImageBitmap(icon);
        } else {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_default)); //默认图标
        }

        // Both branches set every alpha and the background. A row recycled across a night-mode
        // switch therefore picks up the current mode's look.
        if (ConfigManager.getInstance().isNightMode()) {
            setBackgroundResource(R.drawable.common_list_row1_nightmode);
            iconView.setAlpha(NightModeManager.dimAlpha);
            rightView.setAlpha(NightModeManager.dimAlpha);
            summaryView.setAlpha(NightModeManager.dimAlpha);
            titleView.setAlpha(NightModeManager.softAlpha);
        } else {
            setBackgroundResource(R.drawable.common_list_row1);
            iconView.setAlpha(NightModeManager.fullAlpha);
            rightView.setAlpha(NightModeManager.fullAlpha);
            summaryView.setAlpha(NightModeManager.fullAlpha);
            titleView.setAlpha(NightModeManager.fullAlpha);
        }
        titleView.setTextColor(getResources().getColor(R.color.common_font_color_selector_2));
    }

    public void setCallbacks(HistoryItemListener cb, SuggestionInputListener handler, String key) {
        this.clickListener = cb;
        this.handler = handler;
        this.keyword = key;
    }

    @Override
    public void onClick(View v) {
        // The input listener is called without a null check, so setCallbacks must have supplied
        // one before the arrow is tapped.
        if (v.equals(rightView)) {
            this.handler.onInput(this.data.url);
        } else {
            if (this.clickListener != null) {
                this.clickListener.onClick(data.url);
            }
        }
    }

    private TextLoadCallback titleCallback(final RecommendEntry entry) {
        return new TextLoadCallback() {
            @Override
            public void onResult(String key, final String text) {
                // Results for a keyword other than the current one, or for an entry this recycled
                // row no longer shows, are dropped, so a late reply can't overwrite a newer binding.
                if (!TextUtils.equals(key, keyword)) return;
                if (null != titleView) {
                    // The reply may come from the loader's thread, so the view is updated only
                    // inside a main-thread runnable.
                    ThreadManager.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (entry == data) titleView.setText(Html.fromHtml(text));
                        }
                    });
                }
            }
        };
    }

    private TextLoadCallback summaryCallback(final RecommendEntry entry) {
        return new TextLoadCallback() {
            @Override
            public void onResult(String key, final String text) {
                // Same keyword and entry checks as the title, for the summary.
                if (!TextUtils.equals(key, keyword)) return;
                if (null != summaryView) {
                    ThreadManager.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The same main-thread entry check as for the title keeps a late
                            // summary from landing on a row rebound to another entry.
                            if (entry == data) summaryView.setText(Html.fromHtml(text));
                        }
                    });
                }
            }
        };
    }

}
