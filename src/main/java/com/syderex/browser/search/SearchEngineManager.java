/*
 * Keeps the list of search engines, turns keywords into search URLs, and turns search URLs back
 * into keywords or engine flags. The list loads lazily in getEngineList from the JSON stored in
 * ConfigManager, or else from a bundled asset, and is then sorted. init() loads it and then asks
 * the server; a reply with a new version replaces the in-memory list, the stored JSON and the
 * version, and picks a default engine. The selected engine is an index kept by ConfigManager into
 * the sorted list, which getCurrentSearchUrl, buildSearchUrl and isSearchUrl all rely on.
 * Suggestions and listeners are plain in-memory lists.
 */
package com.syderex.browser.search;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syderex.browser.ForEverApp;
import com.syderex.browser.callback.FinishListener;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.history.UrlHelper;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.net.HttpRequester;
import com.syderex.browser.net.ResponseListener;
import com.syderex.browser.searchengine.bean.SearchEngineList;
import com.syderex.browser.searchengine.bean.SearchEngineVo;
import com.syderex.browser.utils.JsonUtils;
import com.syderex.browser.utils.LogUtils;
import app.ads.AdConfig;
import lib.sdk.core.query.HotQueryCallback;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SearchEngineManager {
    public static final String TAG = "SearchEnginMansger";

    private static SearchEngineManager instance;

    /**
     * 默认搜索引擎列表文件
     */
    private static final String DEFAULT_ENGINE_FILE = "default_search_engine.txt";
    /**
     * 请求失败的状态码
     */
    private static final String CODE_FAILED = "1";
    /**
     * 请求成功的状态码
     */
    private static final String CODE_OK = "0";

    /**
     * Sorted engine list, null until getEngineList parses it or a server reply replaces it. The
     * engine index kept by ConfigManager points into this order.
     */
    private List<SearchEngineVo> engineList = null;
    private JSONArray engineArray = null;
    private List<String> suggestions = new ArrayList<>();
    /**
     * -1 means no suggestion is picked, and getCurrentSuggestion then returns an empty string. A
     * non-negative value must be a valid index into suggestions.
     */
    private int selectedIndex = -1;

    private List<FinishListener> listeners = new ArrayList<>();

    /**
     * Raw engine-list JSON, cached by loadEngineListJson and overwritten by an applied server
     * reply.
     */
    private String engineListJson;

    private SearchEngineManager() {
    }

    public static SearchEngineManager getInstance() {
        if (instance == null) {
            synchronized (SearchEngineManager.class) {
                if (instance == null) {
                    instance = new SearchEngineManager();
                }
            }
        }
        return instance;
    }

    /**
     * 默认使用的搜索引擎
     */
    private List<String> getDefaultEngineNames() {
        List<String> engineNames = new ArrayList<>();
        engineNames.add("baidu");
        engineNames.add("haosou");
        engineNames.add("sougou");
        engineNames.add("shenma");
        engineNames.add("google");
        engineNames.add("baidu");
        return engineNames;
    }


    /**
     * Returns the cached JSON. On first use it takes the value stored in ConfigManager, and reads
     * the bundled asset only when that value is null or empty.
     */
    private String loadEngineListJson() throws Exception {
        LogUtils.log(TAG, "getSearchEngineListJson()");
        if (engineListJson == null) {
            LogUtils.log(TAG, "getSearchEngineListJson()-mSearchEngineListJson==null");
            engineListJson = ConfigManager.getInstance().getSearchEngineListValue();
            if (TextUtils.isEmpty(engineListJson)) {
                LogUtils.log(TAG, "getSearchEngineListJson()-getSearchEngineList()==null");
                InputStream inputStream = ForEverApp.getAppContext().getAssets().open(DEFAULT_ENGINE_FILE);
                try {
                    // 从输入流中读入字节数
                    int size = inputStream.available();
                    // 建立一个存储单元，存储从文件流读取的数据
                    byte[] buffer = new byte[size];
                    // The buffer is sized by available() and filled by a single read, then decoded
                    // with the platform default charset.
                    inputStream.read(buffer);
                    engineListJson = new String(buffer);
                } finally {
                    // Closed in finally so that a failing read still releases the asset stream;
                    // the exception itself still reaches the caller.
                    inputStream.close();
                }
            }
        }
        return engineListJson;
    }

    /**
     * 从服务器拿到新的推荐搜索引擎列表，并解析和保存到内存和存储
     */
    private void fetchEngineListFromServer() {
        HttpRequester.get("https://api.app.example/search/engineList", "forever", new ResponseListener() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // Any exception inside the reply handling is swallowed, and assignments made
                // before it stay in place.
                try {
                    // 该渠道下从列表中移除秘塔搜索
                    if (AppConfig.partnerId == 7) {
                        // When AppConfig.partnerId equals 7, the reply is parsed with Gson and
                        // entries with the matching name are dropped through the iterator. result
                        // is then rebuilt from the edited object, so both the parsed list and the
                        // stored JSON lack those entries.
                        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                        JsonArray jsonArray = jsonObject.getAsJsonArray("dataList");
                        Iterator<JsonElement> iterator = jsonArray.iterator();
                        while (iterator.hasNext()) {
                            JsonElement next = iterator.next();
                            JsonObject engineObject = next.getAsJsonObject();
                            if ("秘塔搜索".equals(engineObject.get("engineName").getAsString())) {
                                iterator.remove();
                            }
                        }
                        result = jsonObject.toString();
                    }
                    // A reply that parses to null or carries CODE_FAILED ends handling with no
                    // changes.
                    SearchEngineList searchEngineList = JsonUtils.fromJson(result, SearchEngineList.class);
                    if (searchEngineList == null) {
                        return;
                    }
                    if (TextUtils.equals(CODE_FAILED, searchEngineList.getCode())) {
                        // 请求失败
                        return;
                    }
                    String searchEngineV = searchEngineList.getVersion();
                    List<SearchEngineVo> dataList = searchEngineList.getDataList();
                    // Applied only with a non-empty version and a non-empty list, and skipped when
                    // the stored version is non-empty and equal. With stored 3, a reply of 3
                    // changes nothing, while a reply of 4 replaces the list, JSON, version and
                    // default engine.
                    if (!TextUtils.isEmpty(searchEngineV) && dataList != null && dataList.size() > 0) {
                        String storedV = ConfigManager.getInstance().getSearchEngineVersion();
                        if (!TextUtils.isEmpty(storedV) && TextUtils.equals(storedV, searchEngineV))
                            return;
                        // pickDefaultEngine sorts dataList in place before it becomes engineList,
                        // so the saved index matches the order getEngineList produces when the
                        // stored JSON is parsed and sorted again.
                        pickDefaultEngine(dataList);
                        engineList = dataList;
                        // 保存版本号
                        engineListJson = result;
                        ConfigManager.getInstance().setSearchEngineVersion(searchEngineV);
                        ConfigManager.getInstance().setSearchEngineList(result);
                    }
                } catch (Exception ignored) {
                }
            }

            // An empty stored version fails the equality check above, so the next successful reply
            // is applied even if its version is unchanged.
            @Override
            public void onFailure(VolleyError error) {
                // 请求失败，把上次保存的版本置空，便于下次请求重新拉取新版本
                ConfigManager.getInstance().setSearchEngineVersion(null);
            }
        });
    }

    /**
     * Sorts the list, then notes three entries: the last one whose redirectUrl contains ',de_oa,',
     * the last one containing the partner id between commas, and the last one with isDefault '1'
     * (0 when none). The de_oa entry wins when AdConfig.oaid is non-empty, then the partner entry,
     * then the flagged one. Example: partnerId 3, sorted list [A flagged default, B with ',3,']
     * and an empty oaid give index 1.
     */
    private void pickDefaultEngine(List<SearchEngineVo> engineVoList) {
        Collections.sort(engineVoList);
        int defEngineIndex = 0;
        int deOaEngineIndex = -1;
        int partnerEngineIndex = -1;

        for (int i = 0; i < engineVoList.size(); i++) {
            SearchEngineVo engineVo = engineVoList.get(i);
            if (engineVo.getRedirectUrl().contains(",de_oa,"))
                deOaEngineIndex = i;
            if (engineVo.getRedirectUrl().contains("," + AppConfig.partnerId + ","))
                partnerEngineIndex = i;
            if (TextUtils.equals("1", engineVo.getIsDefault())) {
                defEngineIndex = i;
            }
        }

        if (deOaEngineIndex >= 0 && !TextUtils.isEmpty(AdConfig.oaid))
            defEngineIndex = deOaEngineIndex;
        else if (partnerEngineIndex >= 0)
            defEngineIndex = partnerEngineIndex;
        else if (defEngineIndex < 0)
            defEngineIndex = 1;
        ConfigManager.getInstance().setSearchEngine(defEngineIndex);
    }

    /**
     * 构建 查询 对应搜索引擎的 Url
     *
     * @throws Exception
     */
    public String buildSearchUrl(String keyword) throws Exception {
        // An engineArray entry whose title equals the keyword and whose h5_url is non-empty is
        // returned as is; the loop is skipped while engineArray is null. Otherwise the keyword is
        // URL-encoded as UTF-8 and appended to getCurrentSearchUrl(), so 'a b' after a prefix
        // ending in 'q=' gives 'q=a+b'. If encoding throws, the keyword is appended as given.
        try {
            for (int i = 0; engineArray != null && i < engineArray.length(); ++i) {
                if (!TextUtils.isEmpty(keyword)) {
                    if (keyword.equals(engineArray.getJSONObject(i).getString("title"))) {
                        String url = engineArray.getJSONObject(i).getString("h5_url");
                        if (!TextUtils.isEmpty(url)) {
                            return url;
                        }
                    }
                }
            }
            keyword = java.net.URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            // ignore
        }
        return String.format("%s%s", getCurrentSearchUrl(), keyword);
    }

    public boolean isSearchUrl(String url) throws Exception {
        // A substring test against the full current prefix, with the key name and '=' included, so
        // a page of the same engine without that parameter does not count.
        return !TextUtils.isEmpty(url) && url.contains(getCurrentSearchUrl());
    }

    /**
     * 所有引擎的 Host 中 包含指定 URL ，搜索引擎 url ，其中一个 包含指定的 QueryKey，咋判断 URL 为搜索引擎的 URL。
     */
    public boolean isEngineUrl(String url) throws Exception {
        // Every engine is checked without stopping early. The result is true when any engine's URL
        // matches per UrlHelper.matches and the url also contains that engine's keyword name.
        boolean hit = false;
        for (SearchEngineVo engine : getEngineList()) {
            if (UrlHelper.matches(engine.getUrl(), url)) {
                if (url.contains(engine.getEngineKeyWord())) {
                    hit = true;
                }
            }
        }
        return hit;
    }

    public void onKeywordChanged(String url) {
    }

    public String getCurrentSuggestion() {
        if (selectedIndex >= 0) {
            return suggestions.get(selectedIndex);
        } else {
            return "";
        }
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show up in later querySuggestions
     * results.
     */
    public List<String> getSuggestions() {
        return suggestions;
    }

    public String getCurrentSearchUrl() throws Exception {
        // 当前设置的搜索引擎
        int searchEngineIndex = ConfigManager.getInstance().getSearchEngine();
        List<SearchEngineVo> engineList = getEngineList();
        SearchEngineVo currentSearchEngine = engineList.get(searchEngineIndex);

        String searchUrlPrefix = currentSearchEngine.getUrl();
        String engineKeyWord = currentSearchEngine.getEngineKeyWord();
        if (TextUtils.isEmpty(searchUrlPrefix) && TextUtils.isEmpty(engineKeyWord)) {
            return null;
        }
        // Example: prefix '…/s?' and key 'wd' give '…/s?wd='. Prefix '…/s?ie=1' with ',oaid,' in
        // redirectUrl gives '…/s?ie=1&oaid=', then the oaid value, then '&wd='.
        if (currentSearchEngine.getRedirectUrl().contains(",oaid,")) {
            String oaid = AdConfig.getOaid();
            searchUrlPrefix = searchUrlPrefix.endsWith("?") ? searchUrlPrefix + "oaid=" + oaid : searchUrlPrefix + "&oaid=" + oaid;
        }
        searchUrlPrefix = searchUrlPrefix.endsWith("?") ?
                searchUrlPrefix + engineKeyWord + "=" :
                searchUrlPrefix + "&" + engineKeyWord + "=";
        return searchUrlPrefix;
    }

    public List<SearchEngineVo> getEngineList() throws Exception {
        LogUtils.log(TAG, "getSearchEngineList()");
        // Parsed and sorted once; later calls return the same list until a server reply replaces
        // it. Errors from reading the asset reach the caller.
        if (engineList == null) {
            LogUtils.log(TAG, "getSearchEngineList()-mDataList == null");
            String searchEngineListValue = loadEngineListJson();
            SearchEngineList searchEngineList = JsonUtils.fromJson(searchEngineListValue, SearchEngineList.class);
            engineList = searchEngineList.getDataList();
            Collections.sort(engineList);
        }
        return engineList;
    }

    public String extractQuery(String url) throws Exception {
        // The first engine whose URL matches wins. The result is the value of its keyword
        // parameter, or null when no engine matches or the parameter is absent.
        for (SearchEngineVo engine : getEngineList()) {
            if (UrlHelper.matches(engine.getUrl(), url)) {
                Map<?, ?> params = UrlHelper.parseQuery(url);
                return (String) params.get(engine.getEngineKeyWord());
            }
        }
        return null;
    }

    public String getEngineFlagForUrl(String url) {
        try {
            // Only an already loaded list is searched; with none, an empty string comes back. An
            // engine hits when the url contains its host and every '&'-separated pair of its
            // query, in any order, and the first hit's flag is returned. Any Throwable, such as
            // one from an engine URL without a query, ends the search with an empty string.
            if (engineList != null) {
                for (int i = 0; i < engineList.size(); ++i) {
                    URL engineUrl = new URL(engineList.get(i).getUrl());
                    String[] engineParams = engineUrl.getQuery().split("&");
                    boolean hit = false;
                    if (url.contains(engineUrl.getHost())) {
                        hit = true;
                        for (String p : engineParams) {
                            if (!url.contains(p)) {
                                hit = false;
                                break;
                            }
                        }
                    }
                    if (hit) {
                        return engineList.get(i).getEngineFlag();
                    }
                }
            }
        } catch (Throwable ignored) {

        }
        return "";
    }

    public void init() {
        // The local list is loaded first so the getters work before any reply. An exception there
        // also skips the server request.
        try {
            getEngineList();
            fetchEngineListFromServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void querySuggestions(final HotQueryCallback callback) {
        // The suggestions are copied on the runAsync thread, and the callback gets the copy only
        // when there is at least one. An empty list or a null callback gives no call.
        ThreadManager.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> result = new ArrayList<>();
                    if (suggestions.size() > 0) {
                        result.addAll(suggestions);
                        if (callback != null) {
                            callback.notifyQueryResult(result);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public void addListener(FinishListener listener) {
        listeners.add(listener);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void removeListener(FinishListener listener) {
        listeners.remove(listener);
    }

    private String engineNameByIndex(int index) {
        // Indexes 1 to 5 map to fixed names; every other value, zero and negatives included, falls
        // to the default name.
        switch (index) {
            case 1:
                return "haosou";
            case 2:
                return "sougou";
            case 3:
                return "shenma";
            case 4:
                return "google";
            case 5:
                return "bing";
            default:
                return "baidu";
        }
    }
}
