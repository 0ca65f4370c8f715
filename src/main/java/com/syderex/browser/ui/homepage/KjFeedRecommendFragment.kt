/*
 * Shows a paged list of news articles in a pull-to-refresh RecyclerView and opens a tapped
 * article's URL in a browser tab. Requests go through the view model with the current type and
 * page, and results and error codes come back through its LiveData, observed in startObserve. The
 * SwipeRefreshLayout's refreshing state also acts as a mode flag. refresh() turns it on before
 * requesting, so setArticles() replaces the list, while a scroll-triggered load leaves it off and
 * the results are appended. The first load runs from onResume, after initView has bound the
 * adapter and shown the spinner.
 */
package com.syderex.browser.ui.homepage

import android.annotation.TargetApi
import android.os.Build
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syderex.browser.ForEverApp
import com.syderex.browser.R
import com.syderex.browser.activity.BrowserActivity
import com.syderex.browser.adapter.KjNewsArticleAdapter
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.manager.TabViewManager
import com.syderex.browser.manager.ThreadManager
import com.syderex.browser.model.bean.KjNewsArticle
import com.syderex.browser.utils.ErrorUtils
import com.syderex.browser.view.NewsLoadMoreView
import com.xuexiang.xui.widget.toast.XToast
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import dorvalix.util.ktx.base.BaseVMFragment

class KjFeedRecommendFragment : BaseVMFragment<KjFeedRecommendViewModel>() {

    /**
     * One adapter instance, built on first use with no data, is shared by initAdapter, setArticles
     * and onError.
     */
    private val feedRecommendAdapter by lazy { KjNewsArticleAdapter(null) }
    /**
     * Page index for the next request; loadMore sends the current value and then increments it, so
     * the first request asks for page 0 and the next for page 1.
     */
    private var currentPage: Int = 0
    private var type: String = "'"
    /**
     * Stays true until the first onResume triggers a refresh; initView reads it to show the
     * spinner before that first request arrives.
     */
    private var isFirstLoad: Boolean = true

    override fun providerVMClass(): Class<KjFeedRecommendViewModel>? = KjFeedRecommendViewModel::class.java

    override fun getLayoutResId(): Int {
        return R.layout.fragment_feed_recommend
    }

    override fun initData() {

    }

    /**
     * Stops the spinner and shows the same error toast for any non-null code the view model posts.
     */
    private fun handleResponseErrors(errorCode: Int) {
        val mSmartRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout)
        mSmartRefreshLayout.isRefreshing = false
        XToast.t(ForEverApp.getAppContext(), R.string.new_refresh_resopnse_error4).show()
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun initView() {
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.homeRecycleView)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mRecyclerView.context)
                .marginResId(R.dimen.news_leftmargin, R.dimen.news_rightmargin)
                .build()
        )

        initAdapter()

        val mSmartRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout)
        mSmartRefreshLayout.setOnRefreshListener { refresh() }

        if (isFirstLoad) {
            mSmartRefreshLayout.isRefreshing = true
        }

        switch2NightMode(ConfigManager.getInstance().isNightMode())
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            // Null emissions are skipped, so only real article lists reach setArticles.
            articles().observe(this@KjFeedRecommendFragment, Observer {
                if (it != null) {
                    setArticles(it)
                }
            })
            errorCode().observe(this@KjFeedRecommendFragment, Observer {
                if (it != null) {
                    handleResponseErrors(it)
                }
            })
        }

    }
    
    override fun onError(e: Throwable) {
        super.onError(e)
        val mNewsAdapter = feedRecommendAdapter
        // The adapter is captured in a local and loadMoreFail runs one second later on the
        // ThreadManager handler.
        ThreadManager.getHandler().postDelayed({ mNewsAdapter.loadMoreFail() }, 1000)
        
        val smartRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout)
        // The toast appears only when a refresh was in progress, so a failed scroll-triggered load
        // gets just the adapter's loadMoreFail.
        if (smartRefreshLayout.isRefreshing) {
            XToast.t(ForEverApp.getAppContext(), R.string.new_refresh_error).show()
            smartRefreshLayout.isRefreshing = false
        }
        
        // Skipped when the fragment has no activity, since handleError needs one.
        activity?.let {
            ErrorUtils.handleError(it, e) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).isRefreshing = false
            }
        }
    }

    fun setType(t: String) {
        this.type = t
    }

    fun scrollToTop() {
        view?.findViewById<RecyclerView>(R.id.homeRecycleView)?.scrollToPosition(0)
    }

    fun switch2NightMode(enable: Boolean) {
        // The adapter is notified only once the view exists; before that there are no rows to
        // rebind.
        if (view?.findViewById<RecyclerView>(R.id.homeRecycleView) != null) {
            feedRecommendAdapter.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag after the first refresh means later resumes keep the loaded list
        // instead of requesting again.
        if (isFirstLoad) {
            refresh()
            isFirstLoad = false
        }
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

    /**
     * adapter初始化
     */
    private fun initAdapter() {
        feedRecommendAdapter.run {
            // position indexes the adapter's data list, whose item is cast to KjNewsArticle to
            // read its url.
            setOnItemClickListener { _, _, position ->
                TabViewManager.getInstance().jsShowContent(
                    (data[position] as KjNewsArticle).url,
                    null
                )
            }
            setLoadMoreView(NewsLoadMoreView())
            bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.homeRecycleView))
            // The adapter calls loadMore when the list is scrolled to its end.
            setOnLoadMoreListener({ loadMore() }, requireView().findViewById(R.id.homeRecycleView))
            requireView().findViewById<RecyclerView>(R.id.homeRecycleView).adapter = this
        }
    }

    /**
     * 加载更多
     */
    private fun loadMore() {
        (activity as BrowserActivity).onFeedRequest()
        // The cast above requires the host activity to be a BrowserActivity. For example, with
        // currentPage at 2, this requests page 2 and leaves currentPage at 3.
        mViewModel.refresh(type, currentPage++)
    }

    /**
     * 刷新
     */
    private fun refresh() {
        // Load-more is switched back on so paging can continue after the refreshed first page.
        feedRecommendAdapter.setEnableLoadMore(true)
        val mSmartRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout)
        // Set before loadMore() so that setArticles() sees the refresh flag and takes the
        // setNewData branch instead of addData.
        mSmartRefreshLayout.isRefreshing = true
        loadMore()
    }

    /**
     * 新闻列表显示
     */
    private fun setArticles(newsList: List<KjNewsArticle>) {
        val mSmartRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout)
        // A true flag means these results answer refresh(), so they replace the list; otherwise
        // they came from scrolling and are appended.
        if (mSmartRefreshLayout.isRefreshing) {
            feedRecommendAdapter.setNewData(newsList)
        } else {
            feedRecommendAdapter.addData(newsList)
        }
        feedRecommendAdapter.setEnableLoadMore(true)
        // loadMoreComplete resets the footer so that the next scroll to the end can request
        // another page.
        feedRecommendAdapter.loadMoreComplete()
        // 数据加载结束调用此方法可关闭刷新动画
        mSmartRefreshLayout.isRefreshing = false
    }
}
