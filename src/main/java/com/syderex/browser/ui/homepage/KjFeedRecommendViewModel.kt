/*
 * Feeds a news list screen: loadArticles asks KjNewsRepository for one page off the main thread
 * and hands the outcome to one of two LiveData streams, which the screen observes through
 * articleList and loadError.
 */
package com.syderex.browser.ui.homepage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syderex.browser.model.bean.KjNewsArticle
import dorvalix.util.ktx.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads pages of one news category: the articles of each page, or the server's error code.
 * A failure to reach the server goes to mException.
 */
class KjFeedRecommendViewModel : BaseViewModel() {
    private val articles = MutableLiveData<List<KjNewsArticle>>()
    private val error = MutableLiveData<Int>()
    private val repository by lazy { KjNewsRepository() }

    fun articleList(): LiveData<List<KjNewsArticle>> = articles

    fun loadError(): LiveData<Int> = error

    fun loadArticles(type: String, page: Int) {
        launch {
            // The blocking HTTP read runs on the IO dispatcher; the LiveData values are set only
            // after withContext has returned to the coroutine's own dispatcher.
            val result = withContext(Dispatchers.IO) { repository.loadArticles(type, page) }
            // Code 0 with an empty data array still publishes an empty list, not an error.
            if (result.code == 0) {
                articles.value = result.articles
            } else {
                error.value = result.code
            }
        }
    }
}
