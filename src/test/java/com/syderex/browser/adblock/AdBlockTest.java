/*
 * Drives ad blocking end to end under Robolectric. A browser activity is opened on a page, and its
 * web view client is asked to intercept requests. The shared ConfigManager and AdBlockManager
 * singletons are then checked for the blocked count, the page's hiding rule and the enabled flag.
 * The toolbar menu and settings rows are clicked through to AdBlockSettingActivity. A rule file
 * published by the local stub server must take effect once the privacy agreement starts the bound
 * service. The tests share singleton state, so each one reads a baseline or sets the flags it
 * depends on before asserting.
 */
package com.syderex.browser.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.setting.SettingActivity;
import com.syderex.browser.tabview.TabView;
import com.syderex.browser.view.ToolbarMenuView;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.menu.SettingsScreenTest;
import com.syderex.browser.service.AdBlockService;
import com.syderex.browser.setting.AdBlockSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {
    /**
     * A request the rules must block while blocking is on. The same URL shows that nothing is
     * blocked after blocking is switched off.
     */
    private static final String AD_URL = "https://pagead2.googlesyndication.com/pagead/show_ads.js";
    /**
     * The page every tab here opens on. Its rule lookup must yield the hiding selectors checked
     * after page finish, and an empty string once blocking is off.
     */
    private static final String PAGE = "https://m.baidu.com/s?word=x";

    /**
     * Polls up to 250 times, sleeping 20 ms and draining the main looper between tries, so
     * background work gets about 5 seconds (250 × 20 ms) to land. The condition is evaluated once
     * more by the final assertTrue, which fails the test if it is still false.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Runs BrowserActivity through setup with the goto extra, then idles the main looper so the
     * tasks posted during start have run before the caller looks up the current tab.
     */
    private static BrowserActivity browser(String url) {
        Intent intent = new Intent().putExtra(BrowserActivity.EXTRA_GOTO, url);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Interception must return a response only for a rule match. The ad URL gets a non-null
     * response and raises the blocked count by exactly one, while an ordinary image and the page
     * itself pass through. Turning blocking off lets the same URL pass, empties the page rule and
     * leaves the count unchanged.
     */
    @Test
    public void ruleRequestIsBlockedCountedAndHiddenOnlyWhileOn() throws Exception {
        // eye mode off: no eye-mode script is run after the hiding CSS
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putInt("EYE_MODE", 0).commit();
        // Re-reads the preferences just committed, so the singleton sees eye mode off before the
        // browser is built.
        ConfigManager.getInstance().loadConfig();
        browser(PAGE);
        // the running tab's web view and the client the browser gave it
        WebView view = (WebView) ((TabView) TabViewManager.getInstance().getCurrentTab()).getView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Called by hand, so the client sees the same start, intercept, finish order that a real
        // load gives.
        client.onPageStarted(view, PAGE, null);
        // The baseline is read here rather than assumed, because other tests add to the shared
        // count.
        int before = ConfigManager.getInstance().getAdBlockedCount();

        assertNotNull(client.shouldInterceptRequest(view, AD_URL));
        assertNull(client.shouldInterceptRequest(view, "https://m.baidu.com/logo.png"));
        assertNull(client.shouldInterceptRequest(view, PAGE));
        assertEquals(before + 1, ConfigManager.getInstance().getAdBlockedCount());
        client.onPageFinished(view, PAGE);
        // Idles so that any script evaluation queued by onPageFinished has run before the last
        // evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String injected = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(injected, injected.contains(".ec_ad_results") && injected.contains(".adsbygoogle"));

        ConfigManager.getInstance().setAdBlockEnabled(false);
        assertNull(client.shouldInterceptRequest(view, AD_URL));
        assertEquals("", AdBlockManager.getInstance().getRule(PAGE));
        // Still before + 1, so the request that passed after switching off was not counted.
        assertEquals(before + 1, ConfigManager.getInstance().getAdBlockedCount());
    }

    /**
     * Both entry points, the menu button and the settings row, must start AdBlockSettingActivity.
     * The screen must show the seeded count, and tapping its switch row must clear the enabled
     * flag in ConfigManager.
     */
    @Test
    public void settingsScreenFromMenuAndSettingsShowsCountAndSwitchesBlocking() {
        // Seeds the shared counter so the settings screen has a known number to display.
        ConfigManager.getInstance().addAdBlocked(7, false);
        BrowserActivity activity = browser(PAGE);
        ToolbarMenuView menu = activity.findViewById(R.id.toolbar_menu_view);
        menu.show();
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(R.id.btn_ad_block).performClick();
        assertEquals(AdBlockSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.line_ad_block).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(AdBlockSettingActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the exact intent the settings row fired, so whatever extras it carries reach
        // the screen.
        AdBlockSettingActivity screen = Robolectric.buildActivity(AdBlockSettingActivity.class, opened).setup().get();
        TextView count = screen.findViewById(R.id.tv_ad_block_count);
        assertTrue(count.getText().toString(), count.getText().toString().contains("7"));
        screen.findViewById(R.id.line_ad_block_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConfigManager.getInstance().isAdBlockEnabled());
    }

    /**
     * A rule file written into the stub server's config directory must block nothing until the
     * privacy agreement sets the config fetch going. After that, the tracker URL must become
     * blocked within the waitFor window, and the recorded connections must include the HTTPS
     * file-list request.
     */
    @Test
    public void changedRuleFileOnConfigServerTakesEffectAfterStart() throws Exception {
        StubServer.start();
        // The returned list collects the URIs connected to from here on, and it is read after the
        // wait.
        java.util.List<java.net.URI> asked = SettingsScreenTest.recordConnections();
        File published = new File("stubs/server-data/config/" + AdBlockManager.URL_RULE_FILE);
        // Publishes a one-rule file. The finally block deletes it, so later tests see the server's
        // usual data.
        try (FileWriter writer = new FileWriter(published)) {
            writer.write("||tracker.example^\n");
        }
        try {
            // the host binds the service the application asks for
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric does not start a service for bindService by itself, so the shadow
            // application is told to hand back this service's binder whenever the ACTION_BIND
            // intent is bound.
            AdBlockService service = Robolectric.buildService(AdBlockService.class).create().get();
            Intent bind = new Intent(app, AdBlockService.class).setAction(AdBlockService.ACTION_BIND);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, AdBlockService.class), service.onBind(bind));
            // Before the agreement, the newly published rule is not in force.
            assertFalse(AdBlockManager.getInstance().isUrlBlocked("http://tracker.example/p.gif"));

            ForEverApp.getInstance().onPrivacyAgreed();
            // The rule arrives asynchronously, and waitFor allows it about 5 seconds.
            waitFor(() -> AdBlockManager.getInstance().isUrlBlocked("http://tracker.example/p.gif"));
            // the list of files and their md5 travels over TLS
            assertTrue(asked.toString(), asked.stream().anyMatch(u -> u.toString().startsWith("https://api.appconfig.example/initConfig/fileConfig")));
        } finally {
            published.delete();
        }
    }
}
