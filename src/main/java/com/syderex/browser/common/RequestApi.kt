package com.syderex.browser.common

import java.util.Random

/**
 * Request helpers for the config server.
 */
object RequestApi {
    /** The "cv" request token: a random number the server sends back. */
    @JvmStatic
    fun getCVByRandom(): String = Random().nextInt(50000).toString()
}
