/*
 * Checks the user-centre flows against the stub server: start-up flags fetched through the splash
 * screen, a refused login and logout, the counters when signed out, sign-in points for a stored
 * login, and retry followed by logout after a failed request. Every test starts the stub server
 * first and seeds ConfigManager with a LoginInfo where it needs a stored login. await polls the
 * main looper until the background answers appear.
 */
package com.syderex.browser.ui.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.activity.SplashActivity;
import com.syderex.browser.common.ui.RewardDialog;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.model.bean.LoginInfo;
import com.syderex.browser.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    @Before
    public void startServer() {
        StubServer.start();
    }

    /**
     * Polls up to 250 rounds, 20 ms apart, idling the main looper each time, then asserts the
     * condition once more so that a timeout fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static String text(UserActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startUpFlagsComeFromConfigServer() throws Exception {
        // Set to the opposite of what the server returns, so only the fetched config can flip
        // them; the splash dialog's right button is clicked first.
        ConfigManager.getInstance().setLoginEnterEnabled(false);
        ConfigManager.getInstance().setAdVideoFullEnabled(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_btn_right).performClick();
        await(() -> ConfigManager.getInstance().isLoginEnterEnabled());
        await(() -> !ConfigManager.getInstance().isAdVideoFullEnabled());
        assertEquals("7", ConfigManager.getInstance().getHomeNewsFlowType());
    }

    @Test
    public void loginReportsRefusalAndLogoutClearsStoredLogin() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The stub server refuses this login, so the latest toast must start with the failure
        // text.
        activity.findViewById(R.id.fl_qq_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("登录失败"));

        // With stored user info the screen shows the logout button. Logout must then store the id
        // logout and show the login button again.
        ConfigManager.getInstance().setUserInfo(new LoginInfo("YOUR_QQ_APP_ID_1", "t", "小明", ""));
        activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_logout).getVisibility());
        activity.findViewById(R.id.fl_logout).performClick();
        assertEquals("logout", ConfigManager.getInstance().getUserInfo().id);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_qq_login).getVisibility());
    }

    @Test
    public void signedOutShowsEmptyCounters() {
        // With no login stored, the counters read 0 and 0/0.
        UserActivity activity = Robolectric.setupActivity(UserActivity.class);
        assertEquals(activity.getString(R.string.account_login), text(activity, R.id.tv_login));
        assertEquals("0", text(activity, R.id.total_coins));
        assertEquals("0/0", text(activity, R.id.tv_sign_percent));
    }

    @Test
    public void storedLoginShowsServerPointsAndSignsInOnce() throws Exception {
        // With this stored login, the screen loads the sign count 0/1 and the video count 0/5 from
        // the stub server.
        ConfigManager.getInstance().setUserInfo(new LoginInfo("YOUR_QQ_APP_ID_sign", "t", "小明", ""));
        UserActivity activity = Robolectric.setupActivity(UserActivity.class);
        await(() -> "0/1".equals(text(activity, R.id.tv_sign_percent)));
        assertEquals("小明", text(activity, R.id.tv_login));
        assertEquals("0/5", text(activity, R.id.tv_video_percent));

        // The first sign-in shows a RewardDialog for 10 points, and closing it moves the counters
        // to 1/1 and 10 coins. A second tap gets a toast instead of a second reward.
        activity.findViewById(R.id.btn_sign).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您获得10积分", ((TextView) reward.findViewById(R.id.reward_content)).getText().toString());
        reward.findViewById(R.id.reward_button).performClick();
        await(() -> "1/1".equals(text(activity, R.id.tv_sign_percent)));
        assertEquals("10", text(activity, R.id.total_coins));

        activity.findViewById(R.id.btn_sign).performClick();
        await(() -> "今日任务已完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedRequestOffersRetryThenLogsOut() throws Exception {
        // An empty id makes the request fail. After the positive retry button is pressed, the
        // screen must log out and show the login label while staying open.
        ConfigManager.getInstance().setUserInfo(new LoginInfo("", "t", "小明", ""));
        UserActivity activity = Robolectric.setupActivity(UserActivity.class);
        await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog retry = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        retry.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "logout".equals(ConfigManager.getInstance().getUserInfo().id));
        await(() -> activity.getString(R.string.account_login).equals(text(activity, R.id.tv_login)));
        assertFalse(activity.isFinishing());
    }
}
