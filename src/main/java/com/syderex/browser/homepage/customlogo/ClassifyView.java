/*
 * Lays out categories in a two-column grid, loaded from a cache first and then from the network.
 * loadData picks the path: with cached content it shows the cached list and then refreshes from
 * the server, otherwise it only requests. Both paths replace items, push them to the adapter, and
 * report to the optional RecommendCallback, which is also what makes the grid visible. initAdapter
 * must run before loading, or results are parsed but never shown.
 */
package com.syderex.browser.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.config.AppVersion;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.network.RequestHolder;
import com.syderex.browser.utils.CacheManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 分类view
 *
 */

public class ClassifyView extends GridView {

    /**
     * Null until initAdapter runs; the loaders skip the update while it is null.
     */
    private ClassifyAdapter adapter;

    /**
     * Last list pushed to the adapter, from the cache or the latest response.
     */
    private List<ClassifyInfo> items;

    private CacheManager cacheManager;
    private RecommendCallback completeCallback;

    public ClassifyView(Context context) {
        this(context, null);
    }

    public ClassifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelector(R.drawable.empty_selector);
        // One-pixel gaps between tiles.
        setVerticalSpacing(1);
        setHorizontalSpacing(1);
    }

    public void initAdapter() {
        setNumColumns(2);
        adapter = new ClassifyAdapter(getContext());
        setAdapter(adapter);
    }

    /**
     * Shows the cached list on the UI thread, then always asks the server again with reset set.
     */
    private void getCacheData() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items = ClassifyParser.getCachedList();
                if (items != null && adapter != null) {
                    adapter.updateData(items);
                }
                if (completeCallback != null) {
                    completeCallback.complete();
                    // The grid becomes visible only when a callback is set.
                    setVisibility(VISIBLE);
                }
            }
        });
        requestCategories(true);
    }

    public void loadData() {
        // The cache is only checked for a stored string here; ClassifyParser reads the actual
        // list.
        cacheManager = CacheManager.getInstance(ForEverApp.getAppContext());
        String content = cacheManager.getAsString(ClassifyParser.CACHE_KEY);
        if (content != null) {
            getCacheData();
        } else {
            requestCategories(false);
        }
    }

    /**
     * With reset true the current list is cleared before the new parse replaces it. The app
     * version goes both into the query and to the parser.
     */
    public void requestCategories(final boolean reset) {
        final String version = AppVersion.getVersion();
        String url = "http://api.navsite.example/website/categoryList?cv=" + version;
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (reset) {
                            if (items != null) {
                                items.clear();
                            }
                        }
                        // The parse result replaces items even when it is null; the adapter then
                        // keeps its old data.
                        items = ClassifyParser.parseList(response.toString(), version);
                        if (items != null && adapter != null) {
                            adapter.updateData(items);
                        }
                        if (completeCallback != null) {
                            completeCallback.complete();
                            setVisibility(VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is emptied in the adapter only when a callback is set and a
                // list was loaded before.
                if (completeCallback != null) {
                    completeCallback.onError();
                    if (items != null && adapter != null) {
                        items.clear();
                        adapter.updateData(items);
                    }
                }
            }
        });
        // Queued through the shared request holder under a fixed tag.
        RequestHolder.add(request, "classify request");
    }

    public void setComplete(RecommendCallback completeCallback) {
        this.completeCallback = completeCallback;
    }
}
