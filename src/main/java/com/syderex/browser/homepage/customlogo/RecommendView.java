/*
 * List view that shows the general recommended sites, one category's sites, the browsing history
 * or the bookmarks, chosen by mode. loadClassify and refresh switch to recommend mode, and getData
 * then fills the list from the CacheManager entry when one exists, or from a network request
 * otherwise. switchMode loads history or bookmarks directly and reports whether the result is
 * empty. Network answers are applied only while the category and mode captured at request time
 * still match, so a late answer cannot overwrite a list the view has moved on from.
 * completeListener hears complete or onError, and the view is made visible when data arrives.
 */
package com.syderex.browser.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.base.BaseListAdapter;
import com.syderex.browser.bookmark.BookmarkManager;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.network.RequestHolder;
import com.syderex.browser.utils.CacheManager;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.config.AppVersion;

import java.util.List;

import org.json.JSONObject;

public class RecommendView extends ListView {

    /**
     * Fetched again in getData on each recommend-mode load; set to null if that lookup threw.
     */
    private CacheManager cacheManager;

    public static final int MODE_RECOMMEND = 0;
    public static final int MODE_HISTORY   = 1;
    public static final int MODE_BOOKMARK  = 2;

    private RecommendCallback completeListener;
    /**
     * Replaced by each load and handed to the adapter. Clearing it and then calling updateData
     * empties what the list shows.
     */
    private List<HomepageItem>  dataList;
    private BaseListAdapter<HomepageItem>  adapter;

    /**
     * Null means the general recommend list; otherwise it is the category whose sites are shown.
     * It is set through loadClassify.
     */
    public ClassifyInfo classifyInfo;

    private int mode;

    private static String TAG = "RecommendView";

    public RecommendView(Context context) {
        this(context, null);
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setDivider(getResources().getDrawable(R.color.black12));
        setDividerHeight(1);
    }

    /**
     * Posts to the UI thread, reads the category's cached list and shows it. complete fires even
     * when the cache yields null.
     */
    private void loadCachedList(final String category) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dataList = RecommendDataLoader.loadCategory(category);
                if (dataList != null && adapter != null) {
                    adapter.updateData(dataList);
                }

                if (completeListener != null) {
                    completeListener.complete();
                }

                setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns true when there are no bookmarks, when the query gives null, or when no adapter
     * exists yet. The adapter is filled only when the query result is non-null.
     */
    private boolean getBookmarkData() {
        boolean isEmpty = false;
        dataList = BookmarkManager.getInstance().queryBookmarkToLogoInfo();
        if (dataList != null && adapter != null) {
            adapter.updateData(dataList);
            if (dataList.size() > 0) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }
        } else {
            isEmpty = true;
        }

        return isEmpty;
    }

    /**
     * Shows the cached general list first, then asks the server again with clearFirst true, so the
     * cached list is emptied before the fresh answer is parsed.
     */
    private void getCacheRecommendData() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dataList = RecommendDataLoader.loadCache();
                if (dataList != null && adapter != null) {
                    adapter.updateData(dataList);
                }

                if (completeListener != null) {
                    completeListener.complete();
                }

                setVisibility(View.VISIBLE);
            }
        });

        requestData(true);
    }

    /**
     * In recommend mode the result is always false; only the history and bookmark modes report
     * emptiness.
     */
    private boolean getData() {
        if (mode == MODE_HISTORY) {
            return getHistoryData();
        } else if (mode == MODE_BOOKMARK) {
            return getBookmarkData();
        } else {

            try {
                // If CacheManager cannot be obtained, the cache is skipped and the server is asked
                // directly.
                cacheManager = CacheManager.getInstance(ForEverApp.getAppContext());
            } catch (Throwable e) {
                cacheManager = null;
                requestData(false);
                return false;
            }

            if (classifyInfo == null) {
                if (cacheManager.getString(RecommendDataLoader.RECOMMEND_KEY) != null) {
                    getCacheRecommendData();
                } else {
                    requestData(false);
                }

            } else {
                // Category lists are cached under "c" followed by the id; for example, id 7 gives
                // the key c7.
                String key = "c" + Long.toString(classifyInfo.id);
                if (cacheManager.getString(key) != null) {
                    loadCachedList(key);
                } else {
                    requestData(false);
                }
            }
        }

        return false;
    }

    /**
     * Same emptiness rule as getBookmarkData, applied to the items HistoryManager returns.
     */
    private boolean getHistoryData() {
        boolean isEmpty = false;
        dataList = HistoryManager.getInstance().getHistoryItems(100, true);
        if (dataList != null && adapter != null) {
            adapter.updateData(dataList);
            if (dataList.size() > 0) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }
        } else {
            isEmpty = true;
        }

        return isEmpty;
    }


    /**
     * clearFirst empties the current list before the answer is parsed. The address carries the app
     * version as cv and, for a category, its id as well; for example, id 7 adds &id=7. Without a
     * category, a different endpoint returns the general list.
     */
    public void requestData(final boolean clearFirst) {

        final String version = AppVersion.getVersion();
        // The category asked for; an answer that arrives after the list moved on is dropped.
        final ClassifyInfo info = classifyInfo;

        String url = "http://api.portal.example/website/listdata?cv=" + version;

        if (classifyInfo != null) {
            url = url + "&id=" + classifyInfo.id;
            LogUtils.info(TAG, "分类 id ----- " + url);
        } else {
            url = "http://api.portal.example/website/recommendList?cv=" + version;
            LogUtils.info(TAG, "推荐 ----- " + url);
        }

        JsonObjectRequest request = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A null response, or one for a category or mode the list has since left,
                    // changes nothing and does not call complete.
                    if (response != null && info == classifyInfo && mode == MODE_RECOMMEND) {
                        if (clearFirst && dataList != null ) {
                            dataList.clear();
                        }

                        // classifyInfo equals info here, as checked above, so the answer is parsed
                        // for the category it was requested for.
                        if (classifyInfo != null) {
                            dataList = RecommendDataLoader.parseCategory(response.toString(), version, classifyInfo.id);
                        } else {
                            dataList = RecommendDataLoader.parseRecommend(response.toString(), version);
                        }

                        if (dataList != null && adapter != null) {
                            adapter.updateData(dataList);
                        }

                        if (completeListener != null) {
                            completeListener.complete();
                        }

                        setVisibility(View.VISIBLE);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The list is cleared only when a listener is bound, and the list still shows
                    // what was asked for.
                    if (completeListener != null && info == classifyInfo && mode == MODE_RECOMMEND) {
                        completeListener.onError();
                        if (dataList != null && adapter != null ) {
                            dataList.clear();
                            adapter.updateData(dataList);
                        }
                    }
                }
            });

        RequestHolder.add(request, "rec request");
    }

    /**
     * Reloads the general recommend list and drops any selected category.
     */
    public void refresh() {
        loadClassify(null);
    }

    public void bindCompleteListener(RecommendCallback listener) {
        this.completeListener = listener;
    }

    /**
     * The adapter is created on first use, and the old rows are cleared so no stale category shows
     * while loading. classifyInfo is set before getData because getData and requestData both read
     * it.
     */
    public void loadClassify(ClassifyInfo info) {

        mode = MODE_RECOMMEND;
        if (adapter == null) {
            adapter = new RecommendAdapter(getContext());
            setAdapter(adapter);
        }

        if (dataList != null) {
            dataList.clear();
            adapter.updateData(dataList);
        }

        this.classifyInfo = info;
        getData();
    }

    /**
     * Only history and bookmark modes load here. Any other mode just sets the field and returns
     * false without loading, so recommend mode needs loadClassify. Leaving recommend mode also
     * makes pending network answers be ignored. Returns true when the chosen list is empty.
     */
    public boolean switchMode(int mode) {
        this.mode = mode;
        if (mode == MODE_HISTORY || mode == MODE_BOOKMARK) {
            if (adapter == null) {
                adapter = new RecommendAdapter(getContext());
                setAdapter(adapter);
            }

            if (dataList != null) {
                dataList.clear();
                adapter.updateData(dataList);
            }

            return getData();
        }

        return false;
    }
    /**
     * Does the same as bindCompleteListener.
     */
    public void setComplete(RecommendCallback completeListener) {
        this.completeListener = completeListener;
    }
}
