/*
 * Fetches one page of news articles over HttpURLConnection and turns the JSON answer into a
 * Result; the call blocks, so callers run it on a background dispatcher, as
 * KjFeedRecommendViewModel does.
 */
package com.syderex.browser.ui.homepage

import com.syderex.browser.model.bean.KjNewsArticle
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The news server: GET http://api.news.example/news/list?type=<category>&page=<n> answers
 * {"code": 0, "data": [{"url", "picUrl", "title", "source"}]}; another code is a server error.
 */
class KjNewsRepository {

    /**
     * code is the server's code, or -1 when the answer has none; articles stays empty unless code
     * is 0.
     */
    class Result(val code: Int, val articles: List<KjNewsArticle>)

    /**
     * Blocking; throws when the server cannot be reached or the answer is not JSON.
     */
    fun loadArticles(type: String, page: Int): Result {
        /**
         * The category is form-encoded, so "a b" is sent as type=a+b; page goes in as plain
         * digits.
         */
        val url = URL(NEWS_URL + "?type=" + URLEncoder.encode(type, "UTF-8") + "&page=" + page)
        val conn = url.openConnection() as HttpURLConnection
        /**
         * Both the connect wait and the read wait are capped at 10 seconds; a timeout throws
         * SocketTimeoutException to the caller.
         */
        conn.connectTimeout = 10000
        conn.readTimeout = 10000
        try {
            // getInputStream throws for an HTTP error status such as 404, so such answers also
            // reach the caller as an IOException.
            val body = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val json = JSONObject(body)
            // optInt gives -1 when the field is missing or not numeric, and the caller then treats
            // it as an error code.
            val code = json.optInt("code", -1)
            val articles = ArrayList<KjNewsArticle>()
            val data = json.optJSONArray("data")
            if (code == 0 && data != null) {
                for (i in 0 until data.length()) {
                    // getJSONObject throws JSONException when an element is not an object; missing
                    // fields become empty strings through optString.
                    val obj = data.getJSONObject(i)
                    articles.add(
                        KjNewsArticle(
                            obj.optString("url"),
                            obj.optString("picUrl"),
                            obj.optString("title"),
                            obj.optString("source")
                        )
                    )
                }
            }
            return Result(code, articles)
        } finally {
            conn.disconnect()
        }
    }

    companion object {
        const val NEWS_URL = "http://api.news.example/news/list"
    }
}
