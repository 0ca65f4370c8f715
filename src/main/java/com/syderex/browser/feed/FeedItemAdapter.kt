/*
 * Binds a feed that mixes articles and native ads into a RecyclerView. BaseMultiItemQuickAdapter
 * picks a layout for each item from the view types registered in init and calls convert for each
 * holder. convert dispatches on the holder's view type. Article holders get a night-mode
 * background, a resized thumbnail or a text-only layout, and an HTML-rendered title. Ad holders
 * get a background and are handed to the TakuAdPool supplied through setAdRenderer. Because
 * holders are reused, the picture and no-picture paths each set the title and author layout again.
 */
package com.syderex.browser.feed

import android.net.Uri
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.TakuAdPool
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syderex.browser.ForEverApp
import com.syderex.browser.R
import com.syderex.browser.config.AppConfig
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.model.bean.FeedItem
import com.syderex.browser.utils.DensityUtils
import com.syderex.browser.utils.DeviceUtils

class FeedItemAdapter(data: MutableList<FeedItem>?) :
    BaseMultiItemQuickAdapter<FeedItem, BaseViewHolder>(data) {

    /**
     * Used only to answer getRecyclerView; it stays null until setRecyclerView is called.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Draws native ads into their container; while it is null, ad rows get only their background
     * colour.
     */
    private var adRenderer: TakuAdPool? = null

    init {
        // 1: article, 9001: native ad
        addItemType(FeedItem.TYPE_NEWS, R.layout.ucnews_feed_item_norml)
        addItemType(FeedItem.TYPE_AD, R.layout.ucnews_feed_ad_native)
    }

    override fun getRecyclerView(): RecyclerView? = recyclerView

    fun setRecyclerView(view: RecyclerView) {
        recyclerView = view
    }

    fun setAdRenderer(helper: TakuAdPool) {
        adRenderer = helper
    }

    /**
     * A view type other than the two registered ones matches no branch and leaves the holder
     * unbound.
     */
    override fun convert(helper: BaseViewHolder, item: FeedItem) {
        when (helper.itemViewType) {
            FeedItem.TYPE_NEWS -> bindArticleItem(helper, item)
            FeedItem.TYPE_AD -> bindAdItem(helper, item)
        }
    }

    private fun bindArticleItem(helper: BaseViewHolder, item: FeedItem) {
        // An item without an article returns here, before any view is touched.
        val article = item.article ?: return
        val cm = ConfigManager.getInstance()
        if (cm.isNightMode) {
            helper.setBackgroundColor(R.id.feed_item, mContext.resources.getColor(R.color.night_black_25))
        } else {
            helper.setBackgroundColor(R.id.feed_item, mContext.resources.getColor(R.color.white))
        }

        val imageView: ImageView = helper.getView(R.id.image)
        val titleTextView: TextView = helper.getView(R.id.articleTitle)
        val authorTextView: TextView = helper.getView(R.id.articleAuthor)

        // A null or empty picUrl selects the text-only layout in the else branch.
        val hasPic = !article.picUrl.isNullOrEmpty()
        try {
            if (hasPic) {
                imageView.visibility = View.VISIBLE
                // Usable width is the screen minus 10dp of padding on each side and three 3dp
                // gaps. With a 1080px screen at density 3 that is 1080 - 60 - 27 = 993px, so the
                // thumbnail becomes 331px wide and 331 * 160 / 240 = 220px high.
                val totalWidth = AppConfig.screenWidth - com.xuexiang.xui.utils.DensityUtils.dp2px(helper.convertView.context, 10f) * 2.0f -
                        DensityUtils.dpToPx(ForEverApp.getAppContext(), 3f) * 3.0f
                // The cast needs the image's parent to be a RelativeLayout; if it throws, the
                // catch below skips the rest of the picture setup.
                val params = imageView.layoutParams as RelativeLayout.LayoutParams
                params.width = (totalWidth / 3).toInt()
                params.height = (totalWidth / 3 * 160 / 240).toInt()
                imageView.layoutParams = params

                // The title sits beside the thumbnail, top-aligned with it, and the author line is
                // pinned to the start edge level with the thumbnail's bottom.
                var rlp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                rlp.addRule(RelativeLayout.ALIGN_TOP, R.id.image)
                rlp.addRule(RelativeLayout.START_OF, R.id.image)
                titleTextView.layoutParams = rlp
                rlp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                rlp.addRule(RelativeLayout.ALIGN_PARENT_START)
                rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image)
                authorTextView.layoutParams = rlp

                // Normalise scheme-less and "pic://" addresses to https
                val picUrl = when {
                    article.picUrl.startsWith("pic://") -> "https://" + article.picUrl.removePrefix("pic://")
                    article.picUrl.startsWith("//")    -> "https:" + article.picUrl
                    else -> article.picUrl
                }
                // The round trip through Uri adds no query parameters, and Glide receives its
                // string form.
                val picUri = Uri.parse(picUrl).buildUpon().build()
                Glide.with(mContext).load(picUri.toString()).into(imageView)
                // Alpha is set in both modes because a reused holder may still carry the other
                // mode's value.
                imageView.alpha = if (cm.isNightMode) 0.5f else 1.0f
            } else {
                imageView.visibility = View.GONE
                // Clearing the drawable drops any thumbnail left from an earlier bind of this
                // holder.
                imageView.setImageDrawable(null)
                // Without a picture, the title spans the full width at the top and the author line
                // sits directly beneath it.
                val rlp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                rlp.addRule(RelativeLayout.ALIGN_PARENT_START)
                titleTextView.layoutParams = rlp
                val rpl = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                rpl.addRule(RelativeLayout.ALIGN_PARENT_START)
                rpl.addRule(RelativeLayout.BELOW, R.id.articleTitle)
                authorTextView.layoutParams = rpl
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // This runs outside the try, so the title and author are set even when image setup throws.
        // The title is parsed as HTML, using the flagged overload on Android N and later and the
        // single-argument overload before that.
        helper.setText(R.id.articleTitle,
            if (DeviceUtils.isAndroidNOrLater()) Html.fromHtml(article.title, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(article.title))
            .setText(R.id.articleAuthor, article.source)
    }
    private fun bindAdItem(helper: BaseViewHolder, item: FeedItem) {
        val nativeAd = item.adItem ?: return
        val adContainer = helper.getView<FrameLayout>(R.id.ad_container)
        val cm = ConfigManager.getInstance()
        if (cm.isNightMode) {
            helper.setBackgroundColor(R.id.ad_container, mContext.resources.getColor(R.color.night_black_25))
        } else {
            helper.setBackgroundColor(R.id.ad_container, mContext.resources.getColor(R.color.white))
        }
        // The renderer fills the FrameLayout with the ad; this method only sets the container
        // background.
        adRenderer?.bindAd(nativeAd, adContainer)
    }
}
