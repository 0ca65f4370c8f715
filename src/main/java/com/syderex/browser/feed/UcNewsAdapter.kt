/*
 * Binds UcNewsArticle entries, both articles and feed ads, to the per-type layouts registered in
 * init, with BaseMultiItemQuickAdapter choosing the layout and calling convert. convert first sets
 * the night or day background, then sizes and loads images according to the view type. Next it
 * renders the HTML title and source name. For ad types 8001 and above it also binds the
 * bottom-left mark and, when a download URL exists, a download button. That button's click hands
 * the URL to TabViewManager. Image errors are caught and printed, so the text is still bound when
 * thumbnails fail.
 */
package com.syderex.browser.feed

import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syderex.browser.ForEverApp
import com.syderex.browser.R
import com.syderex.browser.config.AppConfig
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.manager.TabViewManager
import com.syderex.browser.model.bean.UcNewsArticle
import com.syderex.browser.utils.DensityUtils
import com.syderex.browser.utils.DeviceUtils
import com.syderex.browser.view.MultiImageViewLayout

class UcNewsAdapter(data: MutableList<UcNewsArticle>?) :
    BaseMultiItemQuickAdapter<UcNewsArticle, BaseViewHolder>(data) {

    /**
     * Used only to answer getRecyclerView; it stays null until setRecyclerView runs.
     */
    private var recyclerView: RecyclerView? = null

    init {
        // 原生文章
        addItemType(1, R.layout.ucnews_feed_item_norml)
        addItemType(2, R.layout.ucnews_feed_item_left_image)
        addItemType(3, R.layout.ucnews_feed_item_big_image)
        // Type 4 matches neither image branch in convert, so its holders get only the background,
        // title and source.
        addItemType(4, R.layout.ucnews_feed_item_no_image)
        addItemType(5, R.layout.ucnews_feed_item_multi_image)
        // UC 信息流广告
        addItemType(8001, R.layout.ucnews_feed_ad_item_small)
        addItemType(8002, R.layout.ucnews_feed_ad_item_small_d)
        addItemType(8003, R.layout.ucnews_feed_item_ad_big)
        addItemType(8004, R.layout.ucnews_feed_item_ad_big_d)
        addItemType(8005, R.layout.ucnews_feed_item_ad_three_image)
    }

    override fun getRecyclerView(): RecyclerView? = recyclerView

    fun setRecyclerView(view: RecyclerView) {
        recyclerView = view
    }

    override fun convert(helper: BaseViewHolder, item: UcNewsArticle) {
        val cm = ConfigManager.getInstance()
        val ctx = helper.convertView.context
        if (cm.isNightMode) {
            helper.setBackgroundColor(R.id.feed_item, ctx.resources.getColor(R.color.night_black_25))
        } else {
            helper.setBackgroundColor(R.id.feed_item, ctx.resources.getColor(R.color.white))
        }
        when(helper.itemViewType) {
            // Types 3, 8003 and 8004 use a full-width banner, while 1, 2, 8001 and 8002 use a
            // thumbnail a third of the width.
            1, 2, 3, 8001, 8002, 8003, 8004 -> {
                try {
                    var uri: Uri
                    if (helper.itemViewType == 3
                        || helper.itemViewType == 8003
                        || helper.itemViewType == 8004) {
                        val imageView: ImageView = helper.getView(R.id.image)
                        // Banner width is the screen minus 10dp on each side, and its height keeps
                        // the 720:336 ratio. At 1080px and density 3 that gives 1020px by 1020 *
                        // 336 / 720 = 476px, applied as LinearLayout params.
                        val totalWidth = AppConfig.screenWidth - com.xuexiang.xui.utils.DensityUtils.dp2px(helper.convertView.context, 10f) * 2.0f
                        imageView.layoutParams = LinearLayout.LayoutParams(totalWidth.toInt(), (totalWidth * 336 / 720).toInt())
                        // thumbnails[0] throws on an empty list, which the catch below absorbs so
                        // no image is loaded. Otherwise the requested width and height are
                        // appended to the URL as query parameters.
                        uri = Uri.parse(item.thumbnails[0].url)
                            .buildUpon()
                            .appendQueryParameter("width", "720")
                            .appendQueryParameter("height", "336")
                            .build()
                    } else {
                        val imageView: ImageView = helper.getView(R.id.image)
                        // This uses the same sizing as FeedItemAdapter: a third of the width left
                        // after 10dp side padding and three 3dp gaps, at a 240:160 ratio. The URL
                        // requests 240 by 160.
                        val totalWidth = AppConfig.screenWidth - com.xuexiang.xui.utils.DensityUtils.dp2px(helper.convertView.context, 10f) * 2.0f -
                                DensityUtils.dpToPx(ForEverApp.getAppContext(), 3f) * 3.0f
                        val params = imageView.layoutParams as RelativeLayout.LayoutParams
                        params.width = (totalWidth / 3).toInt()
                        params.height = (totalWidth / 3 * 160 / 240).toInt()
                        imageView.layoutParams = params
                        uri = Uri.parse(item.thumbnails[0].url)
                            .buildUpon()
                            .appendQueryParameter("width", "240")
                            .appendQueryParameter("height", "160")
                            .build()
                    }
                    // Alpha is set in both modes because a reused holder may still carry the other
                    // mode's value.
                    Glide.with(mContext).load(uri.toString()).into(helper.getView(R.id.image) as ImageView)
                    if (cm.isNightMode) {
                        helper.getView<ImageView>(R.id.image).alpha = 0.5f
                    } else {
                        helper.getView<ImageView>(R.id.image).alpha = 1f
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            5, 8005 -> try {
                val images: MutableList<String> = ArrayList()
                // Each kept URL gets 240 by 160 query parameters. An empty thumbnail list hands
                // setList an empty list.
                for (thumbnail in item.thumbnails) {
                    //最多显示三张
                    if (images.size < 3) {
                        images.add(Uri.parse(thumbnail.url)
                            .buildUpon()
                            .appendQueryParameter("width", "240")
                            .appendQueryParameter("height", "160")
                            .build().toString())
                    }
                }
                (helper.getView(R.id.multi_image) as MultiImageViewLayout).setList(images)
                if (cm.isNightMode) {
                    helper.getView<MultiImageViewLayout>(R.id.multi_image).alpha = 0.5f
                } else {
                    helper.getView<MultiImageViewLayout>(R.id.multi_image).alpha = 1f
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This runs outside both try blocks, so the title and source are bound even if image setup
        // failed.
        helper.setText(R.id.articleTitle,
            if (DeviceUtils.isAndroidNOrLater()) Html.fromHtml(item.title, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(item.title))
            .setText(R.id.articleAuthor, item.origin_src_name)

        // 广告信息
        if (helper.itemViewType >= 8001) {
            // The >= 8001 test covers all five registered ad types, 8001 through 8005, so each of
            // them gets its mark text.
            helper.setText(R.id.mark_title, item.bottomLeftMark.mark)
            // The mark icon is loaded and made visible only when its URL is non-empty; otherwise a
            // recycled holder hides the previous ad's icon.
            if (!TextUtils.isEmpty(item.bottomLeftMark.mark_icon_url)) {
                helper.getView<ImageView>(R.id.mark_image).visibility = View.VISIBLE
                Glide.with(mContext).load(item.bottomLeftMark
                    .mark_icon_url)
                    .into(helper.getView(R.id.mark_image) as ImageView)
            } else {
                helper.getView<ImageView>(R.id.mark_image).visibility = View.GONE
            }
            //是否包含APP下载
            if (!TextUtils.isEmpty(item.app_download_url)) {
                // The subtitle, download text and click handler are bound only for ads that have a
                // download URL; a recycled holder otherwise drops the previous ad's.
                helper.setText(R.id.subTitle, item.subhead)
                helper.setText(R.id.download_button, item.app_download_desc)
                helper.setOnClickListener(R.id.download_button, DownloadClickListener(item))
            } else {
                helper.setText(R.id.subTitle, "")
                helper.setText(R.id.download_button, "")
                helper.setOnClickListener(R.id.download_button, null)
            }
        }
    }

    /**
     * Keeps the article it was built for, so every bind installs a listener carrying that item's
     * download URL. On a click, the URL goes to jsShowContent with a null second argument.
     */
    private class DownloadClickListener(private val article: UcNewsArticle) : View.OnClickListener {

        override fun onClick(v: View?) {
            TabViewManager.getInstance().jsShowContent(article.app_download_url, null)
        }
    }
}
