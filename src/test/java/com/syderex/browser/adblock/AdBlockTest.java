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
import android.widget.TextView;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.impl.WebViewClientImpl;
import com.syderex.browser.manager.ConfigManager;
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
    private static final String AD_URL = "https://pagead2.googlesyndication.com/pagead/show_ads.js";
    private static final String PAGE = "https://m.baidu.com/s?word=x";

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void ruleRequestIsBlockedCountedAndHiddenOnlyWhileOn() throws Exception {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        WebViewClientImpl client = new WebViewClientImpl(view);
        client.setBlockingEnabled(true);
        client.onPageStarted(view, PAGE);
        int before = ConfigManager.getInstance().getAdBlockedCount();

        assertNotNull(client.shouldInterceptRequest(view, AD_URL));
        assertNull(client.shouldInterceptRequest(view, "https://m.baidu.com/logo.png"));
        assertNull(client.shouldInterceptRequest(view, PAGE));
        assertEquals(before + 1, ConfigManager.getInstance().getAdBlockedCount());
        client.onScrollUpdate(view, PAGE, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        String injected = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(injected, injected.contains(".ec_ad_results") && injected.contains(".adsbygoogle"));

        ConfigManager.getInstance().setAdBlockEnabled(false);
        assertNull(client.shouldInterceptRequest(view, AD_URL));
        assertEquals("", AdBlockManager.getInstance().getRule(PAGE));
        assertEquals(before + 1, ConfigManager.getInstance().getAdBlockedCount());
    }

    @Test
    public void settingsScreenShowsCountAndSwitchesBlocking() {
        ConfigManager.getInstance().addAdBlocked(7, false);
        AdBlockSettingActivity activity = Robolectric.setupActivity(AdBlockSettingActivity.class);
        TextView count = activity.findViewById(R.id.tv_ad_block_count);
        assertTrue(count.getText().toString(), count.getText().toString().contains("7"));

        activity.findViewById(R.id.line_ad_block_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConfigManager.getInstance().isAdBlockEnabled());
    }

    @Test
    public void changedRuleFileOnConfigServerTakesEffectAfterStart() throws Exception {
        StubServer.start();
        File published = new File("stubs/server-data/config/" + AdBlockManager.URL_RULE_FILE);
        try (FileWriter writer = new FileWriter(published)) {
            writer.write("||tracker.example^\n");
        }
        try {
            // the host binds the service the application asks for
            Application app = RuntimeEnvironment.getApplication();
            AdBlockService service = Robolectric.buildService(AdBlockService.class).create().get();
            Intent bind = new Intent(app, AdBlockService.class).setAction(AdBlockService.ACTION_BIND);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, AdBlockService.class), service.onBind(bind));
            assertFalse(AdBlockManager.getInstance().isUrlBlocked("http://tracker.example/p.gif"));

            ForEverApp.getInstance().onPrivacyAgreed();
            waitFor(() -> AdBlockManager.getInstance().isUrlBlocked("http://tracker.example/p.gif"));
        } finally {
            published.delete();
        }
    }
}
