/*
 * Builds statistics query strings by appending URL-encoded app and device details as key=value
 * pairs to a caller's URL, and forwards custom events to Umeng's MobclickAgent with the
 * application context. buildCommonParams and buildDeviceParams read values from SysUtils, pass
 * each through encode and chain appendParam, so each returns the input URL with a fixed sequence
 * of pairs added. No builder adds "?", so the URL passed in must already carry a query part for
 * the "&" pairs to parse.
 */
package com.syderex.browser.statistics;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.utils.SysUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StatisticsHelper {
    private static final String TAG = "Statistics";

    public static final String KEY_VERSION = "ver";
    public static final String KEY_OS = "os";
    public static final String KEY_MODEL = "mmod";
    public static final String KEY_CHANNEL_ID = "cid";

    public static final String KEY_MID = "mid";

    public static final String KEY_CPU = "cpu";
    public static final String KEY_MEM = "mem";
    public static final String KEY_SD = "sd";
    public static final String KEY_BROWSER = "bro";
    public static final String KEY_SAFE = "safe";
    public static final String KEY_MARKET = "mk";

    public static final String KEY_SCREEN = "sr";

    public static final String KEY_DEFAULT_BROWSER = "dbr";

    public static final String KEY_CLIENT_VERSION = "cv";

    /**
     * Joins with "&" and does no encoding, so values must be encoded first; e.g.
     * appendParam("s?a=1", "ver", "2.0") gives "s?a=1&ver=2.0".
     */
    public static String appendParam(String url, String key, String value) {
        return url + "&" + key + "=" + value;
    }

    /**
     * Form-encodes in UTF-8, so a space becomes "+" and "/" becomes "%2F"; the raw string is
     * returned only if UTF-8 were unsupported.
     */
    public static String encode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Adds no separator; partialKey must carry its own "&", "?" or "#".
     */
    public static String appendRaw(String url, String partialKey,
                                   String partialValue) {
        return url + partialKey + "=" + partialValue;
    }

    /**
     * Puts the pair after "#", in the fragment, which browsers do not send to the server.
     */
    public static String appendHashParam(String url, String key, String value) {
        return url + "#" + key + "=" + value;
    }

    public static void onEvent(String id) {
        MobclickAgent.onEvent(ForEverApp.getAppContext(), id);
    }

    public static void onEventWithParams(String id, Map<String, String> kv) {
        MobclickAgent.onEvent(ForEverApp.getAppContext(), id, kv);
    }


    /**
     * Same as buildCommonParams with isDefaultBrowser false, so cid comes from
     * SysUtils.getChannelId.
     */
    public static String buildBaseParams(String url) {
        return buildCommonParams(url, false);
    }

    /**
     * Appends cpu, mem, sd, sr, bro, mk, safe and dbr in that order; String.valueOf turns a null
     * from SysUtils into the text "null" before encoding.
     */
    public static String buildDeviceParams(String url) {
        String cpu = StatisticsHelper.encode(String.valueOf(SysUtils.getCpuInfo()));
        String mem = StatisticsHelper.encode(SysUtils.getMemoryInfo(ForEverApp.getAppContext()));
        String sd = StatisticsHelper.encode(SysUtils.getSdCardInfo());
        String screen = StatisticsHelper.encode(String.valueOf(SysUtils.getScreenInfo()));
        String browser = StatisticsHelper.encode(String.valueOf(SysUtils.getBrowserInfo(ForEverApp.getAppContext())));
        String market = StatisticsHelper.encode(String.valueOf(SysUtils.getMarketInfo(ForEverApp.getAppContext())));
        String safe = StatisticsHelper.encode(String.valueOf(SysUtils.getSafeInfo(ForEverApp.getAppContext())));
        String defaultBrowser = StatisticsHelper.encode(String.valueOf(SysUtils.getDefaultBrowserInfo(ForEverApp.getAppContext())));

        url = appendParam(url, KEY_CPU, cpu);
        url = appendParam(url, KEY_MEM, mem);
        url = appendParam(url, KEY_SD, sd);
        url = appendParam(url, KEY_SCREEN, screen);
        url = appendParam(url, KEY_BROWSER, browser);
        url = appendParam(url, KEY_MARKET, market);
        url = appendParam(url, KEY_SAFE, safe);
        url = appendParam(url, KEY_DEFAULT_BROWSER, defaultBrowser);

        return url;
    }

    /**
     * Appends ver, os, cid, mmod and mid in that order; isDefaultBrowser only picks the channel
     * source, AppConfig.channel when true and SysUtils.getChannelId otherwise.
     */
    public static String buildCommonParams(String url, boolean isDefaultBrowser) {
        String ver = StatisticsHelper.encode(SysUtils.getVersionName());
        String os = StatisticsHelper.encode(SysUtils.getOsVersion());
        String cid;
        if (isDefaultBrowser) {
            cid = StatisticsHelper.encode(String.valueOf(AppConfig.channel));
        } else {
            cid = StatisticsHelper.encode(SysUtils.getChannelId());
        }
        String model = StatisticsHelper.encode(SysUtils.getModel());
        String mid = StatisticsHelper.encode(SysUtils.getMid(ForEverApp.getAppContext()));

        url = appendParam(url, KEY_VERSION, ver);
        url = appendParam(url, KEY_OS, os);
        url = appendParam(url, KEY_CHANNEL_ID, cid);
        url = appendParam(url, KEY_MODEL, model);
        url = appendParam(url, KEY_MID, mid);

        return url;
    }

}
