/*
 * Shows a news feed in a RecyclerView with pull-to-refresh and load-more, and reports ad
 * impressions as ad items come into view. Articles are requested through the view model with this
 * fragment's type and a token held in the companion object, and observers registered in
 * startObserve receive the results. setArticles filters and styles each batch through
 * reconfigArticles, then either replaces or appends the adapter data depending on whether a
 * refresh is in progress. Impressions are checked on scroll, when data arrives, and when
 * setCurrentShowType matches type; sendUcAdViewStatistics skips repeats through a map that onPause
 * clears. If the token is empty, initView first fetches one in the background.
 */
package com.syderex.browser.ui.homepage

import android.annotation.TargetApi
import android.os.Build
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syderex.browser.ForEverApp
import com.syderex.browser.R
import com.syderex.browser.activity.BrowserActivity
import com.syderex.browser.adapter.UcNewsArticleAdapter
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.manager.ThreadManager
import com.syderex.browser.model.bean.UcNewsArticle
import com.syderex.browser.utils.Api
import com.syderex.browser.utils.LayoutManagerUtils
import com.syderex.browser.view.FeedLoadMoreView
import com.xuexiang.xui.widget.toast.XToast
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlinx.android.synthetic.main.fragment_feed_recommend.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import dorvalix.util.ktx.base.BaseVMFragment

class FeedRecommendFragment : BaseVMFragment<FeedRecommendViewModel>() {

    /**
     * Created lazily on first use; sendUcnewsAdView reaches the same instance by casting
     * homeRecycleView.adapter.
     */
    private val feedRecommendAdapter: UcNewsArticleAdapter by lazy { UcNewsArticleAdapter() }
    /**
     * Set by setCurrentShowType; impressions are only reported while it equals type.
     */
    private var mCurrentShownType: String? = null
    /**
     * First visible position when a drag starts, paired with the last visible position at idle so
     * every item passed during the gesture is checked.
     */
    private var mScrollStart = 0
    private var type = "'"
    /**
     * Cleared after the first onResume, so the automatic refresh runs once per instance; initView
     * also uses it to show the spinner early.
     */
    private var isFirstLoad = true
    /**
     * Maps an adapter position to the title last reported there; a matching title blocks a second
     * report for the same ad at that position.
     */
    private var mAdViewReportMap: MutableMap<Int, String> = LinkedHashMap()

    companion object {
        // Lives in the companion object, so every instance shares one token; it is read from
        // ConfigManager once and later replaced by updateUcNewsToken, or by loadMore when it is
        // empty.
        var mToken = ConfigManager.getInstance().token
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun initView() {
        // With no stored token, a background fetch starts now, and a successful fetch requests the
        // first articles itself.
        if (TextUtils.isEmpty(mToken)) {
            updateUcNewsToken(true)
        }
        homeRecycleView.layoutManager = LinearLayoutManager(activity)
        homeRecycleView.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(homeRecycleView.context)
                .marginResId(R.dimen.news_leftmargin, R.dimen.news_rightmargin)
                .build()
        )
        homeRecycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // RecyclerView calls onScrolled with zero deltas after a layout changes the
                // visible range, so this reports ads that appear without any scrolling.
                if (dx == 0 && dy == 0) {
                    if (type == mCurrentShownType) {
                        val startPosition =
                            (homeRecycleView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        val endPosition =
                            (homeRecycleView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        sendUcnewsAdView(startPosition, endPosition)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        // For example, a drag that starts with position 3 first on screen and
                        // stops with 9 last on screen checks positions 3 through 9.
                        mScrollStart =
                            (homeRecycleView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val scrollEnd =
                            (homeRecycleView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        sendUcnewsAdView(mScrollStart, scrollEnd)
                    }
                }
            }
        })

        initAdapter()
        homeRefreshLayout.setOnRefreshListener(RefreshListener(this))
        // Shows the spinner before onResume starts the first refresh; setArticles reads this flag
        // to replace rather than append.
        if (isFirstLoad) {
            homeRefreshLayout.isRefreshing = true
        }
        switch2NightMode(ConfigManager.getInstance().isNightMode)
    }

    private fun initAdapter() {
        feedRecommendAdapter.apply {
            setOnItemClickListener(ItemClickListener(this@FeedRecommendFragment))
            setLoadMoreView(FeedLoadMoreView())
            bindToRecyclerView(homeRecycleView)
            setOnLoadMoreListener(
                PermissionCallback(this@FeedRecommendFragment),
                homeRecycleView
            )
        }
        homeRecycleView.adapter = feedRecommendAdapter
    }

    /**
     * Each call fetches the next batch for type; an empty shared token is reloaded from
     * ConfigManager first.
     */
    private fun loadMore() {
        (activity as BrowserActivity).showSettingPerStart()
        if (TextUtils.isEmpty(mToken)) mToken = ConfigManager.getInstance().token
        viewModel.getUcNewsArticles(type, mToken)
    }

    /**
     * Setting isRefreshing before the request makes setArticles swap in the new list instead of
     * appending to the old one.
     */
    private fun refresh() {
        feedRecommendAdapter.setEnableLoadMore(true)
        homeRefreshLayout.isRefreshing = true
        loadMore()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_feed_recommend

    override fun initData() {
    }

    override fun providerVMClass(): Class<FeedRecommendViewModel>? {
        return FeedRecommendViewModel::class.java
    }

    override fun startObserve() {
        super.startObserve()
        viewModel.apply {
            article.observe(this@FeedRecommendFragment, ArticlesObserver(this@FeedRecommendFragment))
            refreshCode.observe(this@FeedRecommendFragment, RefreshCodeObserver(this@FeedRecommendFragment))
        }
    }

    override fun onResume() {
        super.onResume()
        if (isFirstLoad) {
            refresh()
            isFirstLoad = false
        }
    }

    override fun onPause() {
        super.onPause()
        // Because the map is cleared, ads still on screen after the fragment resumes are reported
        // again.
        mAdViewReportMap.clear()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun scrollToTop() {
        // Guards calls from the host that may arrive while the fragment has no view.
        if (homeRecycleView != null) {
            homeRecycleView.scrollToPosition(0)
        }
    }

    /**
     * Stores the visible type and, when it is this fragment's type, immediately checks the ads
     * currently on screen.
     */
    fun setCurrentShowType(shown: String) {
        mCurrentShownType = shown
        if (type == mCurrentShownType) {
            if (homeRecycleView != null) {
                val startPosition =
                    (homeRecycleView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val endPosition =
                    (homeRecycleView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                sendUcnewsAdView(startPosition, endPosition)
            }
        }
    }

    fun setType(t: String) {
        type = t
    }

    fun switch2NightMode(enable: Boolean) {
        // Rebinding every row lets the adapter redraw with the current theme; the enable flag
        // itself is not read here.
        if (homeRecycleView != null) {
            feedRecommendAdapter?.notifyDataSetChanged()
        }
    }

    // Keeps only displayable articles and picks a style type from the item type and thumbnail count
    private fun reconfigArticles(articleList: List<UcNewsArticle>): List<UcNewsArticle> {
        // Style 0 with a title is restyled by thumbnail count: none gives 4, three or more gives
        // 5, otherwise 1. Item types 2 and 30 are kept only when they fit a style, and item types
        // 15, 5, 7, 8 and 9 are dropped. Styles 1 to 5 are kept unchanged; any other style is
        // dropped. For example, style 0 with item type 2 and two thumbnails becomes style 1, while
        // the same item with no thumbnails is discarded.
        val articles: MutableList<UcNewsArticle> = ArrayList()
        for (article: UcNewsArticle in articleList) {
            when (article.style_type) {
                0 -> {
                    if (!TextUtils.isEmpty(article.title)) {
                        when (article.item_type) {
                            0, 1 -> {
                                when {
                                    article.thumbnails.isEmpty() -> {
                                        article.style_type = 4
                                    }
                                    article.thumbnails.size >= 3 -> {
                                        article.style_type = 5
                                    }
                                    else -> {
                                        article.style_type = 1
                                    }
                                }
                                articles.add(article)
                            }
                            2 -> {
                                when {
                                    article.thumbnails.size >= 3 -> {
                                        article.style_type = 5
                                        articles.add(article)
                                    }
                                    article.thumbnails.isNotEmpty() -> {
                                        article.style_type = 1
                                        articles.add(article)
                                    }
                                }
                            }
                            6 -> {
                                if (article.thumbnails.isEmpty()) {
                                    article.style_type = 4
                                } else {
                                    article.style_type = 1
                                }
                                articles.add(article)
                            }
                            15 -> {
                            }
                            30 -> {
                                if (article.thumbnails.isEmpty()) {
                                    article.style_type = 4
                                    articles.add(article)
                                }
                            }
                            5, 7, 8, 9 -> {
                            }
                            else -> {
                                if (article.thumbnails.isEmpty()) {
                                    article.style_type = 4
                                } else {
                                    article.style_type = 1
                                }
                                articles.add(article)
                            }
                        }
                    }
                }
                1, 2, 3, 4, 5 -> articles.add(article)
                else -> {
                }
            }
        }
        return articles
    }

    private fun setArticles(articleList: List<UcNewsArticle>) {
        feedRecommendAdapter?.let {
            // The spinner flag tells a refresh (replace the list) apart from a load-more (append
            // to it).
            if (homeRefreshLayout.isRefreshing) {
                it.setNewData(reconfigArticles(articleList))
            } else {
                it.addData(reconfigArticles(articleList))
            }
            it.setEnableLoadMore(true) //可以继续加载
            it.loadMoreComplete() //加载完成
            // Turning the spinner off here means the next batch, from load-more, is appended.
            homeRefreshLayout.isRefreshing = false
            val startPosition =
                (homeRecycleView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val endPosition =
                (homeRecycleView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            if (mCurrentShownType == type) {
                sendUcnewsAdView(startPosition, endPosition)
            }
        }
    }

    private fun sendUcnewsAdView(start: Int, end: Int) {
        // A value of -1 is RecyclerView's NO_POSITION, returned when no item is visible, so there
        // is nothing to check.
        if (start == -1 || end == -1) return
        var startPosition = start
        var endPosition = end
        // An upward scroll can give the ends in reverse order; for example, 7 and 4 become the
        // range 4 to 7.
        if (startPosition > endPosition) {
            startPosition = end
            endPosition = start
        }
        for (index in startPosition..endPosition) {
            // The range can reach past the data, such as a load-more footer row, so the loop stops
            // at the first index without an article.
            if (index >= (homeRecycleView.adapter as UcNewsArticleAdapter).data.size) {
                break
            }
            // Only item_type 8 entries are treated as ads; every other row is skipped.
            if ((homeRecycleView.adapter as UcNewsArticleAdapter).data[index].item_type == 8) {
                // Ads at the edges of the visible range count only when at least half shown
                if (index == endPosition || index == startPosition) {
                    // Edge rows may be only partly on screen, so their visible share is measured
                    // from the row's view.
                    val item = LayoutManagerUtils.getVisiblePercent((homeRecycleView.layoutManager as LinearLayoutManager).findViewByPosition(index))
                    if (item >= 50)
                        sendUcAdViewStatistics(index, (homeRecycleView.adapter as UcNewsArticleAdapter).data[index])
                } else {
                    sendUcAdViewStatistics(index, (homeRecycleView.adapter as UcNewsArticleAdapter).data[index])
                }
            }
        }
    }

    /**
     * Runs on a global coroutine with a separate view model built on the application instance; the
     * token is stored both in the shared companion field and in ConfigManager.
     */
    fun updateUcNewsToken(fromInit: Boolean) {
        GlobalScope.launch(Dispatchers.Default) {
            FeedRecommendViewModel(ForEverApp.getInstance()).suspendRequestApiResponse({
                request = Api.apiService.updateUcNewsToken()
                onResponse = {
                    request?.let {
                        val accessToken = it.data?.accessToken
                        accessToken?.let {
                            mToken = accessToken
                            ConfigManager.getInstance().token = it
                            // Only the call from initView, or a retry of it, fetches articles here.
                            if (fromInit) {
                                viewModel.getUcNewsArticles(type, mToken)
                            }
                        }
                    }
                }
            }, {
                // Launches this method again with the same flag while retryCount stays below
                // maxRetryCount; the post-increment counts the current attempt.
                onCreateRequest = {
                    if (retryCount++ < maxRetryCount) {
                        updateUcNewsToken(fromInit)
                    }
                }
            })
        }
    }

    private fun sendUcAdViewStatistics(index: Int, article: UcNewsArticle) {
        // Each new ad sends two kinds of reports: its own impression URL, then each URL in its ad
        // content list.
        val showImpressionUrl = article.show_impression_url
        val lastReportTitle = mAdViewReportMap[index]
        // The same title at the same position means this ad was already reported since the last
        // onPause.
        if (lastReportTitle == article.title)
            return
        mAdViewReportMap[index] = article.title
        viewModel.requestReportAdUrl(showImpressionUrl)
        val adShow =
            (homeRecycleView.adapter as UcNewsArticleAdapter).data[index].ad_content.show_ad_url_array

        if (!TextUtils.isEmpty(adShow)) {
            // Removes newlines and brackets, then splits on commas; for example "[a,b]" gives "a"
            // and "b", and each piece is sent as it is.
            val replace: String = adShow.replace("\n", "").replace("[", "")
                .replace("]", "")

            val split = replace.split(',')
            for (s in split) {
                viewModel.requestReportAdUrl(s)
            }
        }
    }

    /**
     * Code 0 leaves the spinner running. Code -1 fetches a new token without requesting articles,
     * because the flag passed is false. Codes -2 and -3 each show their own message, and any other
     * code shows a general one.
     */
    private fun handleResponseErrors(error: Int) {
        when (error) {
            0 -> {
            }
            -1 -> {
                updateUcNewsToken(false)
            }
            -2 -> {
                homeRefreshLayout.isRefreshing = false
                XToast.c(ForEverApp.getInstance(), R.string.new_refresh_resopnse_error2).show()
            }
            -3 -> {
                homeRefreshLayout.isRefreshing = false
                XToast.c(ForEverApp.getInstance(), R.string.new_refresh_resopnse_error3).show()
            }
            else -> {
                homeRefreshLayout.isRefreshing = false
                XToast.c(ForEverApp.getInstance(), R.string.new_refresh_resopnse_error4).show()
            }
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        // Schedules a RetryRunnable on ThreadManager's handler one second later, whether or not a
        // refresh was running.
        ThreadManager.getHandler().postDelayed(RetryRunnable(this), 1000)
        // The error message appears only when the failed request was a refresh; a failed load-more
        // shows nothing here.
        if (homeRefreshLayout.isRefreshing) {
            XToast.c(ForEverApp.getInstance(), R.string.new_refresh_error).show()
            homeRefreshLayout.isRefreshing = false
        }

        activity?.apply {
            // Passes the error to Api.handleError with a RetryCallback, but only while the
            // fragment is attached to an activity.
            Api.handleError(this, e, RetryCallback(this@FeedRecommendFragment))
        }
    }

}
