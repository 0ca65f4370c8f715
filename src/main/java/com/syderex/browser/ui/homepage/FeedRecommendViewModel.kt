/*
 * Loads a channel's home feed and publishes it through LiveData. getUcNewsArticleList fetches on
 * the IO dispatcher, and parseArticleList turns the response into an ordered article list. On
 * failure, the response status goes to mResponseError instead. The statistics methods report ad
 * clicks and views in the background and ignore errors, and all calls share one lazily created
 * HomeRepository.
 */
package com.syderex.browser.ui.homepage

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.model.bean.UcNewsArticle
import com.syderex.browser.model.bean.UcNewsData
import com.syderex.browser.model.repository.HomeRepository
import com.syderex.browser.model.repository.UserSessionRepository
import com.syderex.browser.utils.handleResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dorvalix.util.ktx.base.BaseViewModel

class FeedRecommendViewModel : BaseViewModel() {
    // 获取文章列表
    val mArticleList = MutableLiveData<List<UcNewsArticle>>()
    var mResponseError = MutableLiveData<Int>()

    // 获取首页文章列表
    fun getUcNewsArticleList(cid: String, token: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                // If token is empty, the session is refreshed first, but loadNews still receives
                // the token as passed.
                if (TextUtils.isEmpty(token)) {
                    UserSessionRepository.refreshSession()
                }
                repository.loadNews(cid, token)
            }
            response.handleResult({
                mArticleList.value = parseArticleList(response.data)
            }) {
                mResponseError.value = response.status
            }
        }
    }

    //解析新闻
    suspend fun parseArticleList(data: UcNewsData): List<UcNewsArticle> {
        val articleList = ArrayList<UcNewsArticle>()
        val items = data.items
        val articles = data.articles
        // Output order follows data.items. Entries with another map, or whose id has no article,
        // are dropped. Example: items a1, an ad with item_type 8, and x with no article give [a1]
        // when ads are off.
        items.forEach { item ->
            if (item.map == "articles") {
                val article = articles[item.id]
                if (article != null) {
                    //未开启广告时跳过广告条目
                    if (ConfigManager.getInstance().adEnabled || article.item_type !=8) {
                        articleList.add(article)
                    }
                }
            }
        }
        return articleList
    }

    fun sendUcAdClickStatistics(url: String) {
        if (!TextUtils.isEmpty(url)) {
            // A GlobalScope report is not cancelled with the ViewModel. Any Throwable is
            // swallowed, so a failed report is simply lost.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    repository.sendAdClick(url)
                } catch (e: Throwable) {
                    // 统计失败时忽略
                }
            }
        }
    }

    fun sendUcAdViewStatistics(url: String) {
        if (!TextUtils.isEmpty(url)) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    repository.sendAdView(url)
                } catch (e: Throwable) {
                    // 统计失败时忽略
                }
            }
        }
    }

    /**
     * Created on the first call that uses it.
     */
    private val repository by lazy { HomeRepository() }
}
