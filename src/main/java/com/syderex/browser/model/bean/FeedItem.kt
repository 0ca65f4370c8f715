/*
 * Wraps either a news article or a native ad as one feed row. The factories fill exactly one of
 * the two, and getItemType returns the type the list adapter uses to pick a row layout.
 */
package com.syderex.browser.model.bean

import com.anythink.nativead.api.NativeAd
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One row of the home feed: an article (type 1) or a native ad (type 9001).
 */
class FeedItem private constructor(
    private val type: Int,
    val article: KjNewsArticle?,
    val adItem: NativeAd?
) : MultiItemEntity {

    override fun getItemType(): Int = type

    companion object {
        const val TYPE_NEWS = 1
        const val TYPE_AD = 9001

        fun ofNews(article: KjNewsArticle): FeedItem = FeedItem(TYPE_NEWS, article, null)

        fun ofNativeAd(ad: NativeAd): FeedItem = FeedItem(TYPE_AD, null, ad)
    }
}
