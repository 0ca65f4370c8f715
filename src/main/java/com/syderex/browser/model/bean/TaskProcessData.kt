package com.syderex.browser.model.bean

/**
 * The user's points and each task's progress as (done, total).
 */
data class TaskProcessData(
    val total: Int,
    val sign: Pair<Int, Int>?,
    val download: Pair<Int, Int>?,
    val video: Pair<Int, Int>?
)
