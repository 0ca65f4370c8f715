/*
 * Holds ad slot identifiers and SDK keys as static values, decides when ads may appear from the
 * open count and first-open time, and caches the device OAID fetched through the Umeng SDK.
 * getOaid returns the cached OAID or, while it is empty, starts an asynchronous request, logs a
 * statistics event and returns "none"; the listener later fills the shared static field.
 */
package app.ads;

import android.text.TextUtils;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.constants.BrowserConstants;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.manager.ConfigManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

public class AdConfig {

    private static String controllerName = "AdController";

    public static final String appId = "YOUR_APP_ID";
    public static final String splashPosId = "8065507586468913";
    public static final String rewardPosId = "1065905506078341";
    public static final String feedPosId = "778000001";

    public static final long bannerSlotId = 7780000230L;
    public static final long splashSlotId = 7780000231L;
    public static final long nativeSlotId = 7780000242L;
    public static final long videoSlotId = 7780000235L;
    public static final long interstitialSlotId = 7780000249L;
    public static final long feedSlotId = 7780000277L;

    public static final String rewardSlotId = "887551978";
    public static final String drawSlotId = "5073431";
    public static final String selfRenderSlotId = "946642342";

    public static String hostSlotKey = "d1032537";
    public static String shareSlotKey = "111281";
    public static String exitSlotKey = "55063";
    public static String homeSlotKey = "120826";
    public static String tabSlotKey = "165604";
    public static String downloadSlotKey = "165630";

    /**
     * Also serves as the open-count threshold in shouldShowAd.
     */
    public static final int maxAdShowCount = 3;

    public static String fallbackSlotKey = "null";
    public static final String sdkKeyPrimary = "YOUR_SDK_APP_ID";
    public static final String sdkKeySecret = "YOUR_SDK_APP_KEY";
    public static final String sdkKeyBackup = "b6ad1e3b95c471";
    public static final String sdkKeyExtra = "b6ad1e3b8efb02";
    public static final String sdkKeyTrack = "b6ad1e3b88a557";

    public static String oaid = "";

    /**
     * Caps OAID lookups; once it reaches zero, requestOaid does nothing while oaid stays empty.
     */
    private static int oaidRequestsLeft = 5;

    // Ads are shown after enough opens or once a day has passed
    public static boolean shouldShowAd() {
        // Example: with 2 opens and a first open 25 hours ago, 90,000,000 ms is at least
        // 86,400,000 ms, so the result is true.
        return ConfigManager.getInstance().getOpenTimes() >= maxAdShowCount
                || (System.currentTimeMillis() - ConfigManager.getInstance().getFirstOpenTimestamp()) >= 24 * 60 * 60 * 1000L;
    }

    public static void requestOaid(){
        if (TextUtils.isEmpty(oaid) && oaidRequestsLeft > 0){
            UMConfigure.getOaid(ForEverApp.getAppContext(), new OnGetOaidListener() {
                @Override
                public void onGetOaid(String result) {
                    // Runs later, so callers reading oaid right after the request may still see it
                    // empty.
                    oaid = result;
                }
            });
            // Counts requests issued, not successes, so five empty results exhaust the budget.
            oaidRequestsLeft--;
        }
    }

    public static String getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            requestOaid();
            StatisticsHelper.onEvent(BrowserConstants.PUSH_SLOT_S0);
            // The first call returns "none" even if the request started above later succeeds.
            return "none";
        }
        return oaid;
    }

    /**
     * Overwrites the cache; an empty value lets getOaid request again while attempts remain.
     */
    public static void setOaid(String oaid) {
        AdConfig.oaid = oaid;
    }
}
