/*
 * Shows a paged news feed in a pull-to-refresh list and can mix in ads from an ad pool chosen by
 * type. Loading begins with startLoading, which may request ads and then runs the same refresh
 * path as a pull gesture. Each request increases pageNumber and asks the view model for that page.
 * Results arrive through the observed article LiveData at onArticlesLoaded, which replaces the
 * list on a refresh and appends to it otherwise. When a refresh yields no ads, its articles are
 * held in pendingArticles until the ad pool reports a finished batch, then shown again with ads if
 * the feed is still on the first page.
 */
package com.syderex.browser.ui.homepage

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads.TakuAdPool
import com.chad.library.adapter.base.BaseQuickAdapter
import com.syderex.browser.ForEverApp
import com.syderex.browser.R
import com.syderex.browser.activity.BrowserActivity
import com.syderex.browser.feed.FeedItemAdapter
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.manager.TabViewManager
import com.syderex.browser.manager.ThreadManager
import com.syderex.browser.model.bean.FeedItem
import com.syderex.browser.model.bean.KjNewsArticle
import com.syderex.browser.utils.DeviceUtils
import com.syderex.browser.view.FeedLoadMoreView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import dorvalix.util.ktx.base.BaseVMFragment

class HomeFeedRecommendFragment : BaseVMFragment<KjFeedRecommendViewModel>() {

    /**
     * Increased before every request, so the first load asks for page 1; refreshes do not reset
     * it.
     */
    private var pageNumber: Int = 0
    /**
     * Makes startLoading run at most once per fragment instance.
     */
    private var loadStarted = false
    /**
     * Set when startLoading arrives before initView; initView checks it at its end and replays the
     * call.
     */
    private var pendingLoad = false
    private lateinit var mAdHelper: TakuAdPool
    /**
     * Read by initView to pick the ad pool and by every page request, so setType has to be called
     * before the view is created.
     */
    private var type: String = "'"
    /**
     * Set by refreshFeed and consumed by the next article emission, which then replaces the list
     * instead of appending to it.
     */
    private var refreshRequested = false
    /**
     * Articles from a refresh that produced no ads, kept for flushPendingArticles and cleared when
     * the view or the fragment is destroyed.
     */
    private var pendingArticles: List<KjNewsArticle>? = null

    private val feedRecommendAdapter: FeedItemAdapter by lazy {
        FeedItemAdapter(null)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_feed_recommend
    }

    override fun providerVMClass(): Class<KjFeedRecommendViewModel>? {
        return KjFeedRecommendViewModel::class.java

    }

    override fun initData() {}

    @TargetApi(Build.VERSION_CODES.M)
    override fun initView() {

        mAdHelper = TakuAdPool.getInstance(type)
        // The batch callback only posts to the main handler, so the flush that touches the adapter
        // and views runs on the main thread.
        mAdHelper.setListener(object : TakuAdPool.BatchListener {
            override fun onBatchDone() {
                ThreadManager.getMainHandler().post { flushPendingArticles() }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.homeRecycleView).layoutManager =
            LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.homeRecycleView).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(requireView().findViewById<RecyclerView>(R.id.homeRecycleView).context)
                .marginResId(R.dimen.news_leftmargin, R.dimen.news_rightmargin).build()
        )
        // Must run after mAdHelper is assigned, because initRecyclerView hands it to the adapter
        // as its ad renderer.
        initRecyclerView()

        requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).setOnRefreshListener {
            refreshFeed()
        }

        applyTheme(ConfigManager.getInstance().isNightMode)

        if (pendingLoad) startLoading()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.articleList().observe(this, Observer { articles ->
            if (articles != null) onArticlesLoaded(articles)
        })
        mViewModel.loadError().observe(this, Observer { errorCode ->
            if (errorCode != null) showRefreshError(errorCode)
        })
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        // A load-more failure is reported after a one-second delay.
        ThreadManager.getMainHandler().postDelayed({
            feedRecommendAdapter.loadMoreFail()
        }, 1000L)
        // A failure during pull-to-refresh also shows a toast and stops the spinner; a load-more
        // failure skips the toast.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).isRefreshing) {
            com.xuexiang.xui.widget.d.b_2.v(ForEverApp.getAppContext(), R.string.new_refresh_error).show()
            requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).isRefreshing = false
        }
        activity?.let { act ->
            DeviceUtils.handleError(act, e) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).isRefreshing = false
            }
        }
    }

    private fun initRecyclerView() {
        feedRecommendAdapter.setAdRenderer(mAdHelper)
        feedRecommendAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>?, itemView: View?, position: Int) {
                val item = feedRecommendAdapter.data.get(position)
                if (item.itemType == FeedItem.TYPE_NEWS) {
                    // News items without an article URL do nothing when clicked.
                    val url = item.article?.url ?: return
                    val processed = when {
                        url.startsWith("file:///") -> "https://" + url.removePrefix("file:///")
                        url.startsWith("//") -> "https:$url"
                        else -> url
                    }
                    TabViewManager.getInstance().jsShowContent(processed, null)
                }
            }
        })
        feedRecommendAdapter.setLoadMoreView(FeedLoadMoreView())
        feedRecommendAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.homeRecycleView))
        // Reaching the end of the list requests the next page without setting refreshRequested, so
        // the results are appended.
        feedRecommendAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                requestPage()
            }
        }, requireView().findViewById<RecyclerView>(R.id.homeRecycleView))
        requireView().findViewById<RecyclerView>(R.id.homeRecycleView).adapter = feedRecommendAdapter
    }

    private fun requestPage() {
        (activity as BrowserActivity).onFeedPageRequested()
        pageNumber++
        mViewModel.loadArticles(type, pageNumber)
    }

    private fun refreshFeed() {
        // Load-more is turned back on so paging works again after a refresh.
        feedRecommendAdapter.setEnableLoadMore(true)
        requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).isRefreshing = true
        refreshRequested = true
        requestPage()
    }

    private fun onArticlesLoaded(articles: List<KjNewsArticle>) {
        // The flag is read and cleared first, so one refresh affects only this one emission.
        val isRefresh = refreshRequested
        refreshRequested = false

        val config = ConfigManager.getInstance()
        val enableAd = config.isAdHomeNewsEnabled

        val allFilled = appendArticles(articles, isRefresh, enableAd)

        // 刷新时：广告池未全满 → 暂存文章，等广告池刷完再展示
        if (isRefresh) {
            // A refresh that gets ads, or that runs with ads turned off, discards any list that is
            // still pending.
            pendingArticles = if (allFilled || !enableAd) null else articles
        }
    }

    private fun flushPendingArticles() {
        // The batch callback can arrive after the view is gone, and then nothing is rendered.
        if (!isAdded || view == null) return
        if (!ConfigManager.getInstance().isAdHomeNewsEnabled) return
        val articles = pendingArticles
        if (articles == null) return
        // 只用于首次刷新（pageNumber=1）降级，不触发翻页加载
        if (pageNumber > 1) {
            pendingArticles = null
            return
        }
        // Without a ready ad the list stays pending until the next batch callback.
        if (!mAdHelper.hasReadyAd()) return
        pendingArticles = null
        // Replaces the list shown by the earlier refresh with the same articles, now mixed with
        // ads.
        appendArticles(articles, true, true)
    }

    /**
     * Renders one batch of articles. It returns true when mixing made the list longer than the
     * input, meaning at least one ad was inserted: 10 articles returned as 12 items give true, and
     * 10 returned as 10 give false.
     */
    private fun appendArticles(
        articles: List<KjNewsArticle>,
        isRefresh: Boolean,
        shouldMix: Boolean
    ): Boolean {
        var allFilled = false
        // On append, the count of news items already shown is passed to the ad mixer; on refresh
        // the count starts at 0 because the list is replaced.
        val existingNewsCount = if (isRefresh) 0 else
            feedRecommendAdapter.data?.count { it.itemType == FeedItem.TYPE_NEWS } ?: 0
        val mixed = if (shouldMix) {
            val result = mAdHelper.mixWithAds(articles, existingNewsCount)
            allFilled = result.size > articles.size
            result
        } else articles.map { FeedItem.ofNews(it) }
        // If mixing yields an empty list, plain news items are shown instead.
        val displayItems = mixed.ifEmpty { articles.map { FeedItem.ofNews(it) } }
        if (isRefresh) feedRecommendAdapter.setNewData(displayItems) else feedRecommendAdapter.addData(displayItems)
        feedRecommendAdapter.setEnableLoadMore(true)
        // Ends the adapter's load-more state and stops the refresh spinner for both refresh and
        // append.
        feedRecommendAdapter.loadMoreComplete()
        requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).isRefreshing = false
        return allFilled
    }

    private fun showRefreshError(errorCode: Int) {
        // Runs for error codes from the view model and shows the toast whether or not a refresh
        // was running.
        requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).isRefreshing = false
        com.xuexiang.xui.widget.d.b_2.v(ForEverApp.getAppContext(), R.string.new_refresh_resopnse_error4).show()
    }

    // ------------------------------------------------------------------------
    // 生命周期
    // ------------------------------------------------------------------------

    fun startLoading() {
        // Calls after a successful start are ignored.
        if (loadStarted) return
        // This can be called before initView has created mAdHelper. In that case the request is
        // remembered, and initView replays it at its end.
        if (!::mAdHelper.isInitialized) { pendingLoad = true; return }
        loadStarted = true
        pendingLoad = false
        // Ads are requested before the first refresh only when home-news ads are enabled in
        // ConfigManager.
        if (ConfigManager.getInstance().isAdHomeNewsEnabled) {
            mAdHelper.requestAds()
        }
        refreshFeed()
    }

    fun scrollToTop() {
        // Does nothing while the view does not exist.
        view?.findViewById<RecyclerView>(R.id.homeRecycleView)?.scrollToPosition(0)
    }

    override fun onResume() {
        super.onResume()
        // Lifecycle callbacks can run before initView has created the helper.
        if (::mAdHelper.isInitialized) {
            mAdHelper.resumeAll()
        }
    }

    override fun onPause() {
        super.onPause()
        if (::mAdHelper.isInitialized) {
            // Mirrors onResume: the ad pool is paused only once initView has created it.
            mAdHelper.pauseAll()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingArticles = null
        // Releases the pool obtained for the same type in initView, so type should not change
        // after the view is created.
        TakuAdPool.release(type)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears stored articles so a later batch callback has nothing to render into the
        // destroyed view.
        pendingArticles = null
    }

    fun setType(type: String) {
        this.type = type
    }

    /**
     * Sets the refresh indicator and list background colours for night or day, then rebinds all
     * items. It does nothing before the view exists.
     */
    fun applyTheme(night: Boolean) {
        if (view == null) return
        requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).setProgressBackgroundColorSchemeColor(
            requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).resources.getColor(if (night) R.color.night_black_26 else R.color.white)
        )
        // Night mode uses a single spinner colour, while day mode cycles through four holo
        // colours.
        if (night) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).setColorSchemeColors(
                requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).resources.getColor(R.color.night_black_22)
            )
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
            )
        }
        view?.findViewById<RecyclerView>(R.id.homeRecycleView)?.let { rv ->
            rv.setBackgroundColor(
                rv.resources.getColor(if (night) R.color.night_black_25 else R.color.white)
            )
            feedRecommendAdapter.notifyDataSetChanged()
        }
    }
}
