/*
 * Robolectric tests of the launch screen. Each test builds SplashActivity from a launcher intent,
 * with an optional URL as data, idles the main looper, and then inspects the consent dialog, the
 * started intents and ConfigManager. They check that agreeing stores consent and hands the URL to
 * BrowserActivity, and that a later launch skips the dialog. They also check that the open counter
 * stops at three, that both policy links open PrivacyActivity with their type, and that refusing
 * exits with status 0.
 */
package com.syderex.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.activity.SplashActivity;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.setting.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** The launch job: splash, privacy consent, launch counter, hand-over to the browser. */
@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {

    private Activity launch(String url) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        // setup() runs create through resume and makes the activity visible; idling then runs
        // anything it posted.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void agreeOpensBrowserAndSecondLaunchSkipsDialog() {
        Activity splash = launch("https://www.example.com/a");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View agree = dialog.findViewById(R.id.common_btn_right);
        View deny = dialog.findViewById(R.id.common_btn_left);
        assertTrue(agree.isShown());
        assertTrue(deny.isShown());
        // Nothing may be started before the user agrees.
        assertNull(shadowOf(splash).getNextStartedActivity());

        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Consent is kept in the ConfigManager singleton, which the second launch below relies on.
        assertTrue(ConfigManager.getInstance().isPrivacyShown());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.example.com/a", next.getStringExtra("com.syderex.browser.BrowserActivity.goto"));
        assertTrue(splash.isFinishing());

        // Clearing the dialog record means getLatestDialog returns null unless the second launch
        // shows a new dialog.
        ShadowDialog.reset();
        Activity second = launch(null);
        assertNull(ShadowDialog.getLatestDialog());
        Intent again = shadowOf(second).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), again.getComponent().getClassName());
        // Without data, the launch intent carries no goto extra.
        assertFalse(again.hasExtra("com.syderex.browser.BrowserActivity.goto"));
    }

    @Test
    public void launchCounterStopsAtThree() {
        // Launches 1 to 4 must read 1, 2, 3, 3: the count rises once per launch and then stays at
        // three.
        for (int i = 1; i <= 4; i++) {
            launch(null);
            assertEquals(Math.min(i, 3), ConfigManager.getInstance().getOpenTimes());
        }
    }

    @Test
    public void policyLinksOpenPrivacyActivityByType() {
        Activity splash = launch(null);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.common_tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // A TextView needs a movement method, or it ignores taps on its ClickableSpans.
        assertNotNull(content.getMovementMethod());
        // The loop expects the first link to open type user and the second type privacy.
        String[] expected = {"user", "privacy"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(content);
            Intent opened = shadowOf(splash).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(expected[i], opened.getStringExtra("type"));
            // Builds the opened screen from the captured intent, to check that its title follows
            // the type extra.
            TextView title = Robolectric.buildActivity(PrivacyActivity.class, opened).setup().get()
                    .findViewById(R.id.privacy_title);
            assertEquals(i == 0 ? "用户协议" : "隐私政策", title.getText().toString());
        }
    }

    @Test
    public void denyEndsTheProgram() {
        launch(null);
        View deny = ShadowDialog.getLatestDialog().findViewById(R.id.common_btn_left);
        // The System.exit call comes back as a return value, so the test JVM keeps running.
        String exit = StartBrowser.clickEndsProgram(deny);
        assertEquals("exit 0", exit);
        // Refusing must not store consent.
        assertFalse(ConfigManager.getInstance().isPrivacyShown());
    }
}
