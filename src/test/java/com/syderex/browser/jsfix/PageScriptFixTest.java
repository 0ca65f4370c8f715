/*
 * Checks that a page whose host matches a rule in the page-fix rules file gets that rule's script
 * run in its web view after the page finishes loading. The test writes one rule line into the
 * app's files folder and reloads the rules in the background. It then polls until the rule can be
 * matched, switches eye mode off and opens a browser screen on a subdomain URL. A finished load is
 * reported to the web view's client by hand, and the last script evaluated must be the rule's
 * script. A host that no rule matches yields an empty string from matchRuleAt.
 */
package com.syderex.browser.jsfix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.tabview.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** In its own class (own JVM): the rules manager keeps the files folder of the first test that made it. */
@RunWith(RobolectricTestRunner.class)
public class PageScriptFixTest {
    @Test
    public void pageMatchingJsRuleGetsItsScriptAfterLoad() throws Exception {
        File rules = new File(ForEverApp.getAppContext().getFilesDir(), WebpageJsFixManager.RULES_FILE_NAME);
        try (FileWriter writer = new FileWriter(rules)) {
            // A single rule for example.com whose trailing part is the script
            // document.title='fixed'; the matched URL later is news.example.com, so the rule has
            // to cover subdomains.
            writer.write("example.com##0,30#document.title='fixed';\n");
        }
        WebpageJsFixManager.getInstance().reloadRulesAsync();
        // Rules load off the main thread. This polls every 20 ms for up to 250 rounds, about five
        // seconds, and stops once a lookup for the rule's host returns non-null.
        for (int i = 0; i < 250 && WebpageJsFixManager.getInstance().matchRuleAt("https://example.com/", 100) == null; i++) {
            Thread.sleep(20);
        }

        // eye mode off: no eye-mode script is run after the page's fix
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putInt("EYE_MODE", 0).commit();
        ConfigManager.getInstance().loadConfig();
        String url = "https://news.example.com/a.html";
        Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra(BrowserActivity.EXTRA_GOTO, url)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the running tab's web view reports the finished load to the client the browser gave it
        WebView view = (WebView) ((TabView) TabViewManager.getInstance().getCurrentTab()).getView();
        // onPageFinished is called by hand on the client the browser installed, which is where the
        // matching rule's script is run.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("document.title='fixed';", shadowOf(view).getLastEvaluatedJavascript());
        // After loading, a host with no rule gives an empty string, not null.
        assertEquals("", WebpageJsFixManager.getInstance().matchRuleAt("https://other.org/", 100));
    }

}
