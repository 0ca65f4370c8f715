/*
 * Drives the browser screen under Robolectric to check the long-press menus on a loaded page, the
 * ad-report feedback form and file upload from a page's file input. Most tests first call
 * startOnPage, which builds BrowserActivity and replays the page-load callbacks on the current
 * tab's WebView. longPress then plants a hit-test result and a focus-node link in the shadow
 * WebView, fires the long-click listener and returns the newest popup. The FocusNodeWebView shadow
 * reads its link and text from static fields that longPress sets before each press, so those
 * values are shared across tests. The main looper is idled after each step so that posted work
 * runs before the assertions.
 */
package com.syderex.browser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.download_refactor.DownloadItemInfo;
import com.syderex.browser.download_refactor.DownloadTaskManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.setting.FeedBackActivity;
import com.syderex.browser.tabview.Tab;
import com.syderex.browser.tabview.TabView;
import com.syderex.browser.upload.FileChooser;
import com.syderex.browser.view.BlankLongClickMenu;
import com.syderex.browser.view.ImageLongClickMenu;
import com.syderex.browser.view.LinkLongClickMenu;
import com.syderex.browser.view.WebPageLongClickMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Issue 8: long-press menus on a loaded page of the browser screen, and file upload from a page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLongPressTest.FocusNodeWebView.class)
public class PageLongPressTest {
    /**
     * PAGE is the page every test loads, LINK is a link on it and IMAGE is an image on the same
     * host; the hit-test results and the clipboard checks use these three values.
     */
    private static final String PAGE = "http://page.example/";
    private static final String LINK = "http://page.example/next";
    private static final String IMAGE = "http://page.example/img/cat_1.png";

    /** The WebView fills the link and the link's text of the node under the finger, as the real one does. */
    @Implements(WebView.class)
    public static class FocusNodeWebView extends ShadowWebView {
        /**
         * These fields are static so longPress can set them without holding the shadow instance.
         * They keep the last press's values across tests, so every press sets both, even to null.
         */
        static String href;
        static String anchorText;

        /**
         * Writes the planted link under key url and its text under key title into the caller's
         * Message, then sends it so the caller's Handler receives them. The copy-text assertions
         * depend on this reply.
         */
        @Implementation
        protected void requestFocusNodeHref(Message msg) {
            msg.getData().putString("url", href);
            msg.getData().putString("title", anchorText);
            msg.sendToTarget();
        }
    }

    /**
     * Runs everything queued on the main looper; Robolectric holds posted work until asked, so the
     * tests call this after each action whose effects land later.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The browser screen with PAGE loaded in its current tab. */
    private static BrowserActivity startOnPage() {
        // EXTRA_GOTO makes the activity open PAGE at start-up, and setup takes it through create,
        // start and resume.
        Intent intent = new Intent().putExtra(BrowserActivity.EXTRA_GOTO, PAGE);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        idle();
        WebView view = webView();
        // The shadow WebView loads nothing, so the test plays the load itself: a history entry
        // first, then the client callbacks in the order a real load fires them, which is started,
        // title and then finished.
        shadowOf(view).pushEntryToHistory(PAGE);
        shadowOf(view).getWebViewClient().onPageStarted(view, PAGE, null);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "页面");
        shadowOf(view).getWebViewClient().onPageFinished(view, PAGE);
        idle();
        return activity;
    }

    /**
     * Reads the current tab from the TabViewManager singleton on every call, so after a new tab
     * becomes current it returns that tab's WebView.
     */
    private static WebView webView() {
        return (WebView) ((TabView) TabViewManager.getInstance().getCurrentTab()).getView();
    }

    /** A finger held on the page where the WebView's hit test finds type/extra; returns the menu shown. */
    private static PopupWindow longPress(int type, String extra, String href, String anchorText) {
        WebView view = webView();
        // The hit-test type picks the menu: a link, an image, a linked image and an unknown spot
        // each bring up a different popup class, as the tests assert.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        FocusNodeWebView.href = href;
        FocusNodeWebView.anchorText = anchorText;
        long now = SystemClock.uptimeMillis();
        // Gives the view an ACTION_DOWN at (40, 60) before the long click follows, with the down
        // time and event time both set to the current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
        // the real WebView hands a long press on to the view's OnLongClickListener (Robolectric's does not)
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
        idle();
        // Takes the most recent popup the application has shown, so a second longPress in the same
        // test returns the new menu rather than the first one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    /**
     * Reads the first item of the primary clip as text; it throws when nothing has been copied
     * yet, so each call must follow a copy click.
     */
    private static String clip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void longPressOnALinkCopiesItAndItsTextAndOpensItInANewTab() {
        // Copies the link and then its anchor text, checking the clipboard after each copy. It
        // then opens the link in a new tab, which must add one tab and make it current so that
        // webView() reports LINK as its last load.
        BrowserActivity activity = startOnPage();
        PopupWindow menu = longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK, LINK, "下一页");
        assertTrue(menu instanceof LinkLongClickMenu);
        menu.getContentView().findViewById(R.id.item_copy_link_ll).performClick();
        assertEquals(LINK, clip(activity));
        menu.getContentView().findViewById(R.id.item_copy_link_text_ll).performClick();
        assertEquals("下一页", clip(activity));

        // The tabs are counted before the click so the assertion holds whatever tabs were already
        // open.
        int tabs = TabViewManager.getInstance().getTabInfos().size();
        menu.getContentView().findViewById(R.id.item_open_new_ll).performClick();
        idle();
        assertEquals(tabs + 1, TabViewManager.getInstance().getTabInfos().size());
        assertEquals(LINK, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void longPressOnAnImageSavesItAndViewsItInTheTab() throws Exception {
        // Saving fetches IMAGE over the network, so the stub server starts first and the
        // connectivity shadow reports connected Wi-Fi before the activity is built.
        stubserver.StubServer.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startOnPage();
        // Kept so the test can check that viewing the image stays in the same tab.
        Tab tab = TabViewManager.getInstance().getCurrentTab();
        PopupWindow menu = longPress(WebView.HitTestResult.IMAGE_TYPE, IMAGE, null, null);
        assertTrue(menu instanceof ImageLongClickMenu);
        menu.getContentView().findViewById(R.id.item_download_img_ll).performClick();
        // Polls for up to 20 seconds because the save completes later. Each round idles the
        // looper, sleeps 20 ms and rescans all tasks for an item whose URL is IMAGE, and the loop
        // stops once that item's status is 8.
        long end = System.currentTimeMillis() + 20_000;
        DownloadItemInfo saved = null;
        while (saved == null || saved.mStatus != 8) {
            assertTrue("image not saved", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
            // Reset on every round so that a match from an earlier scan is not kept; when several
            // tasks match, the last one in list order wins.
            saved = null;
            for (DownloadItemInfo item : DownloadTaskManager.getInstance().getAllTasks()) {
                saved = IMAGE.equals(item.mUrl) ? item : saved;
            }
        }
        // A non-empty file at the recorded path shows that bytes were written, not only that a
        // task was recorded.
        assertTrue(new File(saved.mFilePath).length() > 0);

        // A new long press gets a fresh image menu for the view action, which must load IMAGE in
        // the same tab.
        menu = longPress(WebView.HitTestResult.IMAGE_TYPE, IMAGE, null, null);
        menu.getContentView().findViewById(R.id.item_view_img_ll).performClick();
        idle();
        assertEquals(tab, TabViewManager.getInstance().getCurrentTab());
        assertEquals(IMAGE, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void longPressOnALinkedImageOffersTheImageTheLinkAndItsText() {
        // A linked image brings up WebPageLongClickMenu, which carries the link actions. Opening
        // the link in the background must leave the page's tab current, so that tab's last load is
        // still PAGE.
        BrowserActivity activity = startOnPage();
        PopupWindow menu = longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, IMAGE, LINK, "图片链接");
        assertTrue(menu instanceof WebPageLongClickMenu);
        menu.getContentView().findViewById(R.id.item_copy_link_text_ll).performClick();
        assertEquals("图片链接", clip(activity));
        menu.getContentView().findViewById(R.id.item_open_back_ll).performClick();
        idle();
        // opened behind the page: the page's tab stays in front
        assertEquals(PAGE, shadowOf(webView()).getLastLoadedUrl());
        // The copied link is the href from the focus-node reply (LINK), not the image URL that the
        // hit test carries, and it is copied from the same popup after the background open.
        menu.getContentView().findViewById(R.id.item_copy_link_ll).performClick();
        assertEquals(LINK, clip(activity));
    }

    @Test
    public void longPressOnBlankPageSharesThePage() {
        BrowserActivity activity = startOnPage();
        // UNKNOWN_TYPE with no extra stands for a blank spot. The null href and text also clear
        // the shadow's static fields, so nothing carries over from earlier presses.
        PopupWindow menu = longPress(WebView.HitTestResult.UNKNOWN_TYPE, null, null, null);
        assertTrue(menu instanceof BlankLongClickMenu);
        menu.getContentView().findViewById(R.id.item_share_ll).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent. The test only
        // requires that the sent text contains PAGE, so other text may surround the address.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(PAGE));
    }

    @Test
    public void reportAdFormSendsWithTheUrlAndRefusesAnEmptyOne() {
        // The url extra joins a page address and an ad address with ++, and with it the send
        // button finishes the activity at once. Without the extra, an empty message is refused
        // with the feedback_empty toast until some text is typed.
        Intent intent = new Intent().putExtra("url", "http://example.com/++http://ads.example/x.png");
        Activity report = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        report.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals(true, report.isFinishing());

        Activity empty = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        empty.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals(false, empty.isFinishing());
        assertEquals(empty.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) empty.findViewById(R.id.et_feedback_content)).setText("页面打不开");
        empty.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals(true, empty.isFinishing());
    }

    @Test
    public void pickedFileReachesThePageAndALaterUploadStillWorks() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has new storage folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // setAccessible is needed because sCache is private, and get(null) reads it as a static
        // field.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        BrowserActivity activity = startOnPage();
        WebView view = webView();
        // Each answer the page receives is appended, so results.get(n) holds the nth file-chooser
        // round, and a null entry means that round was cancelled.
        final List<Uri[]> results = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                results.add(value);
            }
        };
        // A single-file request for images without capture; only getMode, getAcceptTypes and
        // isCaptureEnabled carry values, and the other methods return null.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // the page's <input type=file>: the WebView asks its chrome client for a file
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, params));
        // The app must start an ACTION_CHOOSER. receiveResult delivers the activity result for
        // that request, so a cancel still has to reach the callback, here with a null answer.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(results.get(0));

        // A file in the app's own files folder, returned as a file: URI; the test only checks that
        // one URI comes back, not its form.
        File picked = new File(activity.getFilesDir(), "photo.jpg");
        picked.createNewFile();
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, params);
        chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(results.get(1));
        assertEquals(1, results.get(1).length);

        // the system file picker answers with a document of the phone's storage
        File report = new File(Environment.getExternalStorageDirectory(), "Download/report.pdf");
        report.getParentFile().mkdirs();
        report.createNewFile();
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, params);
        chooser = shadowOf(activity).getNextStartedActivity();
        // The answer is a documents-provider URI on the primary volume. The expected path
        // /external/Download/report.pdf differs from that URI's own path, so the app must rebuild
        // the URI from the document id rather than pass it on unchanged.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/report.pdf")));
        assertNotNull(results.get(2));
        assertEquals("/external/Download/report.pdf", results.get(2)[0].getPath());

        // a photo input with no camera app: the general chooser opens in its place, and its cancel
        // still answers the page
        shadowOf(activity.getApplication()).checkActivities(true);
        // The fallback chooser must itself resolve, so only ACTION_CHOOSER with the DEFAULT
        // category is given a handler, under the system package.
        android.content.IntentFilter chooserFilter = new android.content.IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        android.content.ComponentName systemChooser = new android.content.ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(systemChooser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(systemChooser, chooserFilter);
        WebChromeClient.FileChooserParams camera = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            // The extra accept entry capture=camera, together with isCaptureEnabled returning
            // true, asks for a camera capture; everything else matches params.
            public String[] getAcceptTypes() { return new String[]{"image/*", "capture=camera"}; }
            public boolean isCaptureEnabled() { return true; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, camera);
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // Four answers in all: each of the four rounds, both cancels included, reached the
        // callback exactly once.
        assertEquals(4, results.size());
        assertNull(results.get(3));
    }
}
