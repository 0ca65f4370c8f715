package com.syderex.browser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syderex.browser.R;
import com.syderex.browser.callback.ActionCallback;
import com.syderex.browser.download.savedpage.SavedPageConstants;
import com.syderex.browser.impl.BrowserMenuActions;
import com.syderex.browser.impl.ExitHandler;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.setting.SettingActivity;
import com.syderex.browser.view.BlankLongClickMenu;
import com.syderex.browser.view.BrowserCallback;
import com.syderex.browser.view.SearchPage;
import com.syderex.browser.view.ToolbarMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 7: the browser menu, its panels, find in page, save page and exit. */
@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {
    private Activity activity;
    private ToolbarMenuView menu;

    @Before
    public void setUp() {
        ConfigManager.getInstance().loadConfig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.browser_menu);
        menu = activity.findViewById(R.id.toolbar_menu_view);
        menu.init(activity, new BrowserMenuActions(activity, new ActionCallback() {
            @Override
            public void onAction() {
            }
        }), null);
    }

    private void tap(int id) {
        menu.show();
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuButtonsSwitchModesAndKeepThem() {
        tap(R.id.btn_night_mode);
        tap(R.id.btn_privacy_mode);
        tap(R.id.btn_fullscreen);
        assertEquals(View.GONE, menu.getVisibility());
        ConfigManager.getInstance().loadConfig();
        assertTrue(ConfigManager.getInstance().isNightMode());
        assertTrue(ConfigManager.getInstance().isPrivacyMode());
        assertTrue(ConfigManager.getInstance().isFullScreen());
        tap(R.id.btn_night_mode);
        assertFalse(ConfigManager.getInstance().isNightMode());
    }

    @Test
    public void eyeColourAndNoImageModeArePickedFromTheirPanels() {
        tap(R.id.btn_eye_mode);
        assertTrue(activity.findViewById(R.id.root_eye_view).isShown());
        activity.findViewById(R.id.btn_eye_pink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ConfigManager.getInstance().getEyeMode());

        tap(R.id.btn_no_img);
        activity.findViewById(R.id.item_on_img_always).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ConfigManager.getInstance().getImgMode());
        tap(R.id.btn_no_img);
        assertEquals(0, ConfigManager.getInstance().getImgMode());
    }

    @Test
    public void settingsButtonOpensSettings() {
        tap(R.id.btn_setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findInPageDrivesTheCallbackAndShowsTheCount() {
        final List<String> calls = new ArrayList<>();
        RelativeLayout parent = new RelativeLayout(activity);
        android.widget.FrameLayout content = new android.widget.FrameLayout(activity);
        parent.addView(content, new RelativeLayout.LayoutParams(10, 10));
        SearchPage page = new SearchPage(activity, new BrowserCallback() {
            public void onPrepare() { calls.add("next"); }
            public void onFinish() { calls.add("prev"); }
            public void onRefresh() { calls.add("clear"); }
            public void onUrlChanged(String text) { calls.add("find:" + text); }
        }, content);
        page.showAndFocus();
        ((TextView) activity.findViewById(R.id.edit_text_search_page)).setText("lemon");
        page.updateResultCount(1, 3);
        activity.findViewById(R.id.search_page_next_layout).performClick();
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.search_page_result_tv)).getText().toString());
        assertFalse(activity.findViewById(R.id.search_page_prev_layout).isEnabled());
        activity.findViewById(R.id.tv_close_search_page).performClick();
        assertTrue(calls.contains("find:lemon"));
        assertTrue(calls.contains("next"));
        assertTrue(calls.contains("clear"));
        assertFalse(page.isShowing());
    }

    @Test
    public void exitDialogClearsOnExitAndNeverRemindNeedsTwoPresses() {
        new ExitHandler().onDestroy(activity);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cb_clear_browser).performClick();
        dialog.findViewById(R.id.cb_never_remind).performClick();
        dialog.findViewById(R.id.common_btn_right).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ConfigManager.getInstance().isExitClear());
        assertTrue(ConfigManager.getInstance().isExitNeverRemind());

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        new ExitHandler().onDestroy(second);
        assertFalse(second.isFinishing());
        assertEquals(activity.getString(R.string.exit_press_back_again), ShadowToast.getTextOfLatestToast());
        new ExitHandler().onDestroy(second);
        assertTrue(second.isFinishing());
    }

    @Test
    public void savePageFromTheLongPressMenuWritesTheFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page", exchange -> {
            byte[] body = "<html>saved</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            BlankLongClickMenu blankMenu = new BlankLongClickMenu(activity, url, "My Page", null, null);
            blankMenu.getContentView().findViewById(R.id.item_savepage_ll).performClick();
            File file = new File(SavedPageConstants.getSavedPageDir(activity), "My_Page.html");
            for (int i = 0; i < 100 && !file.exists(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(100);
            assertEquals("<html>saved</html>", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }
}
