package com.syderex.browser.model.bean

/**
 * One news article of the home feed. The title may carry HTML markup.
 */
data class KjNewsArticle(
    val url: String = "",
    val picUrl: String = "",
    val title: String = "",
    val source: String = ""
)
