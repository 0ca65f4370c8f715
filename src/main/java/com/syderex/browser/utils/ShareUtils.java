/*
 * Builds ACTION_SEND intents: a text share through the system chooser, and image shares sent
 * either to a fixed activity of one package or to the first installed package of a list. All
 * launches go through start, which adds the flag needed outside an activity and logs a failed
 * launch instead of throwing.
 */
package com.syderex.browser.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syderex.browser.R;

/**
 * Sharing through the system share sheet or straight to one app.
 */
public class ShareUtils {
    private static final String WECHAT = "com.tencent.mm";
    /**
     * Package names are tried in this order, and the first one installed receives the image.
     */
    private static final String[] WEIBO = {"com.sina.weibo", "com.sina.weibog3", "com.sina.weibotab"};
    private static final String[] QQ = {"com.tencent.mobileqq", "com.tencent.qqlite", "com.tencent.mobileqqi"};

    /** Offers the page's title and url to the apps of the share sheet. */
    public static void shareText(Activity activity, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text is the title on its own line followed by the url, so "News" and "u" give
        // "News\nu"; a null title leaves only the url.
        intent.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + "\n") + url);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));
    }

    public static void share(Activity activity, String title, String url) {
        shareText(activity, title, url);
    }

    public static void shareToWechat(Context context, Uri image) {
        shareImage(context, image, new ComponentName(WECHAT, "com.tencent.mm.ui.tools.ShareImgUI"));
    }

    public static void shareToWechatMoments(Context context, Uri image) {
        shareImage(context, image, new ComponentName(WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
    }

    public static void shareToWeibo(Context context, Uri image) {
        shareImageToFirstInstalled(context, image, WEIBO);
    }

    public static void shareToQQ(Context context, Uri image) {
        shareImageToFirstInstalled(context, image, QQ);
    }

    private static void shareImageToFirstInstalled(Context context, Uri image, String[] packages) {
        for (String pkg : packages) {
            // A package counts as installed when it has a launcher entry; when none in the list
            // qualifies, the method returns without sharing or reporting anything.
            if (context.getPackageManager().getLaunchIntentForPackage(pkg) != null) {
                Intent intent = imageIntent(image);
                intent.setPackage(pkg);
                start(context, intent);
                return;
            }
        }
    }

    private static void shareImage(Context context, Uri image, ComponentName component) {
        Intent intent = imageIntent(image);
        // An explicit component skips the chooser; if that activity is absent the launch fails,
        // and start only logs it.
        intent.setComponent(component);
        start(context, intent);
    }

    private static Intent imageIntent(Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, image);
        // The receiving app gets temporary read access to the content Uri, such as one from
        // FileUtils.getUriForFile.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }
}
