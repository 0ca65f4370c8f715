/*
 * Checks the settings screen end to end under Robolectric. Choices made through SettingActivity
 * must reach the open tab's WebView and ConfigManager, survive a rebuilt screen and return to
 * defaults on reset. Each settings row must open its own screen, and the version row runs the
 * update check against the stub server. Helpers click rows in the newest list dialog, poll the
 * main looper for late results, record the URIs passed to the default ProxySelector and change the
 * installed version name. The update test edits a release file on disk and restores it in a
 * finally block.
 */
package com.syderex.browser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.activity.ModuleManagerActivity;
import com.syderex.browser.downloadfolder.SettingDownloadPath;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.setting.AdBlockSettingActivity;
import com.syderex.browser.setting.AdPushActivity;
import com.syderex.browser.setting.ClearDataActivity;
import com.syderex.browser.setting.FeedBackActivity;
import com.syderex.browser.setting.RecommendPushActivity;
import com.syderex.browser.setting.SetDefaultBrowserActivity;
import com.syderex.browser.setting.SettingActivity;
import com.syderex.browser.tabview.TabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import com.syderex.browser.update.UpdateService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** Issue 13: Settings from the browser menu: choices take effect, are stored, shown again and reset; the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Before
    public void setUp() {
        // ConfigManager is a singleton, so loading here rereads the stored settings before each
        // test.
        ConfigManager.getInstance().loadConfig();
    }

    /**
     * Clicks the row at the given position in the common_list of the most recent dialog, counting
     * from 0, so 2 picks the third choice.
     */
    private static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.common_list);
        shadowOf(list).performItemClick(position);
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void choicesFromBrowserMenuApplyToTabsAreKeptAndResetRestoresDefaults() {
        // Goes the way a user would: the menu button first, then the settings button, whose
        // started intent is used to build SettingActivity.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra(BrowserActivity.EXTRA_GOTO, "http://a.example/")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        browser.findViewById(R.id.rl_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        browser.findViewById(R.id.btn_setting).performClick();
        Intent opened = shadowOf(browser).getNextStartedActivity();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        activity.findViewById(R.id.line_font_size).performClick();
        // The third font-size choice; afterwards the WebView reports a text zoom of 115 and a
        // rebuilt screen shows setting_font_size_max.
        pick(2);
        activity.findViewById(R.id.line_sliding_type).performClick();
        pick(2);
        activity.findViewById(R.id.line_set_user_agent).performClick();
        // The second user-agent choice; the tab's agent string must then contain Windows NT.
        pick(1);
        WebView page = (WebView) ((TabView) TabViewManager.getInstance().getCurrentTab()).getView();
        assertEquals(115, page.getSettings().getTextZoom());
        assertTrue(page.getSettings().getUserAgentString().contains("Windows NT"));
        ((CompoundButton) activity.findViewById(R.id.sb_wifi_download)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();

        // Built without the opening intent, so its labels and switch come only from what was
        // stored.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(reopened.getString(R.string.setting_font_size_max), text(reopened, R.id.tv_font_size));
        assertEquals(reopened.getString(R.string.setting_sliding_type_fullscreen), text(reopened, R.id.tv_sliding_type));
        assertEquals(reopened.getString(R.string.custom_ua_pc), text(reopened, R.id.tv_ua_type));
        assertFalse(((CompoundButton) reopened.findViewById(R.id.sb_wifi_download)).isChecked());
        // The stored font size is 1 after the choice at position 2, so the stored value is not the
        // list position.
        assertEquals(1, ConfigManager.getInstance().getFontSize());

        // The reset must be confirmed with the dialog's right-hand button. Afterwards the
        // font-size and agent labels show mid and default again, sliding is back to 1 and
        // Wi-Fi-only download is back on.
        reopened.findViewById(R.id.line_recover_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reopened.getString(R.string.setting_font_size_mid), text(reopened, R.id.tv_font_size));
        assertEquals(reopened.getString(R.string.custom_ua_default), text(reopened, R.id.tv_ua_type));
        assertEquals(1, ConfigManager.getInstance().getSlidingBackForward());
        assertTrue(ConfigManager.getInstance().isOnlyWifiDownload());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowsOpenTheirScreensAndClearDataClears() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // rows[i] must open screens[i], so the two arrays are kept in the same order.
        int[] rows = {R.id.line_clear_data, R.id.line_set_default_browser, R.id.line_feedback, R.id.line_recomend,
                R.id.line_ad_push, R.id.line_download_path, R.id.line_home_card_manager, R.id.line_ad_block};
        Class<?>[] screens = {ClearDataActivity.class, SetDefaultBrowserActivity.class, FeedBackActivity.class,
                RecommendPushActivity.class, AdPushActivity.class, SettingDownloadPath.class,
                ModuleManagerActivity.class, AdBlockSettingActivity.class};
        Activity screen = null;
        // Walks backwards so the last screen built is ClearDataActivity, which the clear step
        // below needs. Each click's started intent is read off before the next click.
        for (int i = rows.length - 1; i >= 0; i--) {
            activity.findViewById(rows[i]).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            screen = Robolectric.buildActivity((Class<Activity>) screens[i], opened).setup().get();
        }
        ((CompoundButton) screen.findViewById(R.id.cb_clear_history)).setChecked(true);
        screen.findViewById(R.id.btn_clear_data).performClick();
        assertEquals(screen.getString(R.string.clear_data_done), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls up to 200 rounds, each a 20 ms sleep plus 100 ms of looper time so delayed posts can
     * fire. It returns quietly on timeout and leaves the assertion to the caller.
     */
    private static void waitFor(TextView view, String expected) throws InterruptedException {
        for (int i = 0; i < 200 && !expected.equals(view.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** From now on, the addresses (scheme, host, path) the app's connections go to. */
    public static List<URI> recordConnections() {
        final ProxySelector stub = ProxySelector.getDefault();
        // Copy-on-write because proxy selection may run on background threads while the test reads
        // the list.
        final List<URI> asked = new CopyOnWriteArrayList<>();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return stub.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                stub.connectFailed(uri, sa, e);
            }
        });
        return asked;
    }

    /**
     * Sets versionName on the installed package's info and reinstalls it, so later calls to the
     * package manager see the new version.
     */
    private static void setVersion(Activity activity, String versionName) throws Exception {
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        info.versionName = versionName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** A tap on the version row; the dialog that follows the check's own, or null when none does. */
    private static Dialog checkVersion(SettingActivity activity) throws InterruptedException {
        activity.findViewById(R.id.line_version).performClick();
        // Remembers the checking dialog so the loop waits until a different dialog becomes the
        // latest. After about 200 rounds it gives up, and the helper returns null.
        Dialog checking = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == checking; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ShadowDialog.getLatestDialog() == checking ? null : ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionRowReportsTheNewestVersionOrOffersTheUpdate() throws Exception {
        StubServer.start();
        List<URI> asked = recordConnections();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version is read before any setVersion call.
        assertEquals("1.3.5.1001", text(activity, R.id.tv_version));
        Dialog update = checkVersion(activity);
        // the check and its answer (package address and md5) travel over TLS
        assertTrue(asked.toString(), asked.stream().anyMatch(u -> u.toString().startsWith("https://api.update-service.example/upgrade/")));
        assertEquals(activity.getString(R.string.update_tips),
                ((TextView) update.findViewById(R.id.common_tv_title)).getText().toString());
        // Accepting the offer starts UpdateService; Robolectric only records started services, so
        // the test builds the service from that intent itself.
        update.findViewById(R.id.common_btn_right).performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());

        // the host: the service runs; the device's download service fetches the request into its destination
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Waits up to about four seconds for the service to enqueue its download request.
        for (int i = 0; i < 200 && downloads.getRequestCount() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0); // Robolectric counts from 0
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The shadow DownloadManager fetches nothing, so the test plays the download. It copies
        // the request's URI into the request's destination, marks the request successful and
        // broadcasts completion for id 0.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The install screen is recognised by the package-archive MIME type on the started intent.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // a later check finds the package and offers to install it; a damaged one is deleted and
        // the download offered again
        checkVersion(activity).findViewById(R.id.common_btn_right).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        Dialog again = checkVersion(activity);
        assertFalse(apk.exists());
        again.findViewById(R.id.common_btn_right).performClick();
        assertEquals(UpdateService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        // release 9.10.0 is newer than 9.9.0; on 9.10.0 the check reports the newest version
        File release = new File("stubs/server-data/update/release.json");
        byte[] published = Files.readAllBytes(release.toPath());
        try {
            Files.write(release.toPath(), new String(published, StandardCharsets.UTF_8)
                    .replace("\"9.9.0\"", "\"9.10.0\"").getBytes(StandardCharsets.UTF_8));
            setVersion(activity, "9.9.0");
            assertEquals(activity.getString(R.string.update_tips),
                    ((TextView) checkVersion(activity).findViewById(R.id.common_tv_title)).getText().toString());
            setVersion(activity, "9.10.0");
            // Same version as the release: no new dialog opens, and the checking dialog's message
            // turns to check_version_latest, so waitFor polls that message instead of using
            // checkVersion.
            activity.findViewById(R.id.line_version).performClick();
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_version);
            String latest = activity.getString(R.string.check_version_latest);
            waitFor(message, latest);
            assertEquals(latest, message.getText().toString());
        } finally {
            // Restores the original bytes even when an assertion fails, so later tests see the
            // unedited file.
            Files.write(release.toPath(), published);
        }
    }
}
