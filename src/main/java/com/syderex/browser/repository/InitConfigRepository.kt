/*
 * Fetches the remote feature configuration on a background coroutine and turns it into on/off
 * switches stored through ConfigManager. load() requests the config through getInitConfig with the
 * channel, a fixed version string and a client value from RequestApi, then reads the "data" object
 * section by section. Each switch is off when its "open" field is "0"; otherwise isAllowed scans
 * that section's "except" list, and the switch is turned off when an entry matches this build's
 * version and channel. The news flow type is copied as a string, and hot search has no exception
 * list.
 */
package com.syderex.browser.repository

import android.text.TextUtils
import com.syderex.browser.config.AppConfig
import com.syderex.browser.common.RequestApi
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.api.ApiCallHelper
import com.syderex.browser.api.NetworkClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 *  管理接口
 */
object InitConfigRepository : ApiCallHelper() {


    /**
     * Returns true when some entry targets this build: its "version" must equal the hard-coded
     * version and its "channel" must contain "all" or the current channel wrapped in commas. For
     * example, with channel 12 an entry channel of ",3,12,40," matches, while "3,12" does not
     * because 12 lacks surrounding commas. An empty list returns false.
     */
    private fun isAllowed(array: JSONArray): Boolean {
        running@ for (i in 0 until array.length()) {
            // A non-object element throws ClassCastException, and getString throws on an absent
            // key; either propagates to load's catch.
            val entry = array.get(i) as JSONObject
            if (!entry.getString("version").equals("1.3.5.1001")) {
                continue@running

            }
            val channel: String = entry.getString("channel")
            if (channel.contains("all") || channel.contains(",${AppConfig.channel},")) {
                return true
            }


        }
        return false
    }

    /**
     * Suspends while runCall wraps the service request; load reads the result as a raw body
     * through string().
     */
    suspend fun getInitConfig(
        channel: String,
        ver: String,
        cv: String
    ) = runCall { NetworkClient.getService().getInitConfig(channel, ver, cv) }

    fun load() {
        // Runs on the IO dispatcher in GlobalScope, so it is tied to no lifecycle and load returns
        // before any setting changes.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                var channel: String = AppConfig.channel.toString()
                var client: String = RequestApi.getCVByRandom()
                // This is the same literal isAllowed compares, so except entries are matched
                // against the version sent here.
                var version: String = "1.3.5.1001"
                var response = getInitConfig(channel, version, client)
                // Sections are applied one after another, so an exception partway through keeps
                // the switches already set and skips the rest.
                var jsondata = JSONObject(response.string()).getJSONObject("data")
                //money
                if (jsondata.getJSONObject("money").getJSONObject("center").getString("open").equals("0")) {

                    ConfigManager.getInstance().setMoneyCenterEnabled(false)

                } else {
                    run {
                        var array = jsondata.getJSONObject("money").getJSONObject("center")
                            .getJSONArray("except")
                        // Example: open is "1" and except holds an entry with this version and
                        // channel "all"; isAllowed returns true, so the money center is disabled.
                        // With an empty except list it stays enabled.
                        ConfigManager.getInstance().setMoneyCenterEnabled(isAllowed(array).not());
                    }
                }
                //topfilm
                if (jsondata.getJSONObject("home").getJSONObject("topfilm").getString("open")
                        .equals("0")
                ) {
                    ConfigManager.getInstance().setHomeFilmEnabled(false)
                } else {
                    run {
                        var array =
                            jsondata.getJSONObject("home").getJSONObject("topfilm")
                                .getJSONArray("except")
                        ConfigManager.getInstance()
                            .setHomeFilmEnabled(isAllowed(array).not())
                    }
                }
                //tabBottom
                if (jsondata.getJSONObject("home").getJSONObject("tabBottom").getString("open")
                        .equals("0")
                ) {
                    ConfigManager.getInstance().setTabBottomEnabled(false)
                } else {
                    run {
                        var array =
                            jsondata.getJSONObject("home").getJSONObject("tabBottom")
                                .getJSONArray("except")

                        ConfigManager.getInstance()
                            .setTabBottomEnabled(isAllowed(array).not())
                    }
                }
                //hotSearch
                if (jsondata.getJSONObject("home").getJSONObject("hotSearch").getString("open")
                        .equals("0")
                ) {
                    ConfigManager.getInstance().setHotSearchEnabled(false)
                } else {
                    // Hot search has no except handling: any open value other than "0" enables it.
                    run {
                        ConfigManager.getInstance()
                            .setHotSearchEnabled(true)
                    }
                }
                //news_type
                var newsflow3 = jsondata.getJSONObject("home").getString("newsflow3")
                // An empty string leaves the stored news flow type as it was; a missing key throws
                // instead and ends parsing.
                if (!TextUtils.isEmpty(newsflow3)) {
                    ConfigManager.getInstance().setHomeNewsFlowType(newsflow3)
                }

                //splash
                if (jsondata.getJSONObject("ad").getJSONObject("splash").getString("open")
                        .equals("0")
                ) {
                    ConfigManager.getInstance().setAdSplashEnabled(false)
                } else {
                    run {
                        var array =
                            jsondata.getJSONObject("ad").getJSONObject("splash").getJSONArray("except")

                        ConfigManager.getInstance()
                            .setAdSplashEnabled(isAllowed(array).not())
                    }
                }

                //videofull
                if (jsondata.getJSONObject("ad").getJSONObject("videofull").getString("open")
                        .equals("0")
                ) {
                    ConfigManager.getInstance().setAdVideoFullEnabled(false)
                } else {
                    run {
                        var array =
                            jsondata.getJSONObject("ad").getJSONObject("videofull")
                                .getJSONArray("except")

                        ConfigManager.getInstance()
                            .setAdVideoFullEnabled(isAllowed(array).not())
                    }
                }

                //homenewsad
                if (jsondata.getJSONObject("ad").getJSONObject("homenewsad").getString("open")
                        .equals("0")
                ) {
                    ConfigManager.getInstance().setAdHomeNewsEnabled(false)
                } else {
                    run {
                        var array =
                            jsondata.getJSONObject("ad").getJSONObject("homenewsad")
                                .getJSONArray("except")

                        ConfigManager.getInstance()
                            .setAdHomeNewsEnabled(isAllowed(array).not())
                    }
                }

                //login enter
                if (jsondata.getJSONObject("login").getJSONObject("enter").getString("open")
                        .equals("0")
                ) {
                    ConfigManager.getInstance().setLoginEnterEnabled(false)
                } else {
                    run {
                        var array =
                            jsondata.getJSONObject("login").getJSONObject("enter")
                                .getJSONArray("except")

                        ConfigManager.getInstance()
                            .setLoginEnterEnabled(isAllowed(array).not())
                    }
                }
            } catch (e: Throwable) {
                // request and parse failures leave the current settings unchanged
            }


        }
    }


}
