package com.syderex.browser.jsfix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.impl.WebViewClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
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
            writer.write("example.com##0,30#document.title='fixed';\n");
        }
        WebpageJsFixManager.getInstance().reloadRulesAsync();
        for (int i = 0; i < 250 && WebpageJsFixManager.getInstance().matchRuleAt("https://example.com/", 100) == null; i++) {
            Thread.sleep(20);
        }

        WebView view = new WebView(RuntimeEnvironment.getApplication());
        WebViewClientImpl client = new WebViewClientImpl(view);
        client.onScrollUpdate(view, "https://news.example.com/a.html", 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("document.title='fixed';", shadowOf(view).getLastEvaluatedJavascript());
        assertEquals("", WebpageJsFixManager.getInstance().matchRuleAt("https://other.org/", 100));
    }

}
