/*
 * Runs a suspending call block directly and returns its result unchanged.
 */
package com.syderex.browser.api

/**
 * Base of the repositories: runs one server call.
 */
open class ApiCallHelper {
    suspend fun <T> runCall(block: suspend () -> T): T = block()
}
