/*
 * Drives the browser screen's home page end to end under Robolectric and checks what the user sees
 * and which URL the current tab ends on. Each test builds a BrowserActivity with start(), acts on
 * real views and then drains the main looper with idle() so posted work runs before the
 * assertions. Asynchronous loads, such as card rows, server lists and category answers, are
 * awaited by polling loops that sleep and idle in turn. Teardown destroys the activity and nulls
 * three singletons, so the next build reads logos, cards and config back from storage, as a fresh
 * process would.
 */
package com.syderex.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.activity.ModuleManagerActivity;
import com.syderex.browser.homepage.customlogo.CustomLogoManager;
import com.syderex.browser.homepage.customlogo.CustomNaviView;
import com.syderex.browser.homepage.customlogo.HomeLogoView;
import com.syderex.browser.homepage.customlogo.HomepageItem;
import com.syderex.browser.homepage.customlogo.ServerLogoProvider;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.view.SearchFrame;
import com.syderex.business.qrcode.zxing.CaptureActivity;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

/**
 * The home page of the browser screen: logo grid, card rows, site directory, add-website panel,
 * logo editor, card manager.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * The activity under test. tearDown destroys it when it is set, and a test that restarts the
     * screen replaces it.
     */
    private ActivityController<BrowserActivity> controller;

    private BrowserActivity start() {
        // setup() runs create, start, resume and visible. The looper is then drained so the home
        // page's posted setup work finishes before start() returns.
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        idle();
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The activity is destroyed before the singletons are cleared, so the views are gone
            // before the state they observe is thrown away.
            controller.pause().stop().destroy();
        }
        // A new process starts with fresh singletons, read back from their files.
        reset(CustomLogoManager.class, "instance");
        // These resets happen after every test, so a logo, card or setting changed in one test
        // never leaks into the next as in-memory state; only what was written to storage survives.
        reset(CardNavigateManager.class, "instance");
        reset(ConfigManager.class, "instance");
    }

    private static void reset(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only a field declared on the class itself. If the owner has no
        // field by that name, NoSuchFieldException fails the teardown.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void idle() {
        // Robolectric's paused looper does not run posted messages by itself. Every click that
        // posts work needs this call before its effect can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HomeLogoView grid(BrowserActivity activity) {
        return activity.findViewById(R.id.view_homepage_logo);
    }

    private static String tileName(HomeLogoView grid, int index) {
        // Each grid child is a tile layout whose tv_logo text is its title. A child without that
        // view would throw a NullPointerException here.
        return ((TextView) grid.getChildAt(index).findViewById(R.id.tv_logo)).getText().toString();
    }

    /**
     * Scans the tiles left to right and returns the first one whose title matches exactly, or -1
     * when no tile has that title.
     */
    private static int indexOf(HomeLogoView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (tileName(grid, i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void logoTileOpensItsSite() {
        BrowserActivity activity = start();
        HomeLogoView grid = grid(activity);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // A fresh install shows six children: five default logos and, as the last child, the add
        // tile.
        assertEquals(6, grid.getChildCount());
        assertEquals("百度", tileName(grid, 0));
        assertEquals("添加", tileName(grid, 5));

        // Clicking a tile loads its URL into the current tab, and the tab manager reports that URL
        // once the looper has run.
        grid.getChildAt(0).performClick();
        idle();
        assertEquals("https://m.baidu.com/", TabViewManager.getInstance().getCurrentUrl());
    }

    @Test
    public void cardRowsComeFromCardnavAndOpenTheirSite() throws Exception {
        // Both settings are stored before the activity is built, so the home page reads them while
        // it creates its card rows.
        ConfigManager.getInstance().setOpenTimes(3);
        ConfigManager.getInstance().setHomeFilmEnabled(true);
        BrowserActivity activity = start();
        TextView first = activity.findViewById(R.id.btn1);
        // The card rows fill in asynchronously. This polls every 50 ms for up to 100 rounds, about
        // five seconds, and stops as soon as the first button has text.
        for (int i = 0; i < 100 && first.getText().length() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("腾讯视频", first.getText().toString());
        assertEquals("4399", ((TextView) activity.findViewById(R.id.btn7)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line_film).getVisibility());

        activity.findViewById(R.id.btn2).performClick();
        idle();
        assertEquals("https://m.iqiyi.com/", TabViewManager.getInstance().getCurrentUrl());

        // Switching the sites card off in the card manager hides both rows at once.
        ConfigManager.getInstance().setCardSitesEnable(false);
        // No idle() comes before these checks, so the config change must reach the home page
        // synchronously through its listener.
        assertEquals(View.GONE, activity.findViewById(R.id.line_film).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.line_film2).getVisibility());
    }

    @Test
    public void directoryLinkOpensItsSite() {
        BrowserActivity activity = start();
        ViewGroup group = activity.findViewById(R.id.life_item1);
        TextView link = group.findViewById(R.id.navigate_item2);
        assertEquals("腾讯", link.getText().toString());
        // The directory's loading view is already gone right after start, so its links are shown
        // without waiting.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());

        link.performClick();
        idle();
        assertEquals(activity.getString(R.string.url_tencent_news), TabViewManager.getInstance().getCurrentUrl());
    }

    /** Opens the add-website panel from the grid's add tile and adds a site on its custom tab. */
    private static CustomNaviView addOnCustomTab(BrowserActivity activity, String title, String url) {
        HomeLogoView grid = grid(activity);
        // The add tile is always the last child, whatever the number of logos in front of it.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        idle();
        CustomNaviView panel = activity.findViewById(R.id.custom_navi_view);
        assertEquals(View.VISIBLE, panel.getVisibility());

        ((com.syderex.browser.common.ui.CommonTabViewPager) panel.findViewById(R.id.vp_custom_navi)).setSelectedPage(2);
        layout(panel);
        panel.findViewById(R.id.line_custom_edit).performClick();
        idle();
        // The add dialog is the latest shown dialog; its title and URL fields are filled and then
        // confirmed with its add button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.et_url)).setText(url);
        dialog.findViewById(R.id.tv_add).performClick();
        idle();
        return panel;
    }

    @Test
    public void siteAddedFromCustomTabStaysAfterRestart() throws Exception {
        BrowserActivity activity = start();
        HomeLogoView grid = grid(activity);
        CustomNaviView panel = addOnCustomTab(activity, "示例", "https://www.example.com/");
        // After a successful add the panel closes. The new logo takes index 5, right after the
        // five defaults, which pushes the add tile one place to the right.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(5, indexOf(grid, "示例"));

        // Simulates a restart: tearDown destroys the screen and drops the singletons, so the new
        // screen can only show the site if it was written to storage.
        tearDown();
        // The destroyed controller is dropped; start() sets a new one, which the closing teardown
        // destroys.
        controller = null;
        activity = start();
        grid = grid(activity);
        assertEquals(5, indexOf(grid, "示例"));
        grid.getChildAt(5).performClick();
        idle();
        assertEquals("https://www.example.com/", TabViewManager.getInstance().getCurrentUrl());
    }

    @Test
    public void customTabAddsAUrlAlreadyOnTheGridAndABareHostOpensAsHttp() {
        BrowserActivity activity = start();
        HomeLogoView grid = grid(activity);
        // The URL already belongs to the first default tile. Adding it again is still accepted,
        // with the success toast and a new tile at index 5.
        addOnCustomTab(activity, "百度二", "https://m.baidu.com/");
        assertEquals(activity.getString(R.string.edit_logo_add_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(5, indexOf(grid, "百度二"));

        addOnCustomTab(activity, "今日", "news.example.cn/today");
        grid.getChildAt(indexOf(grid, "今日")).performClick();
        idle();
        assertEquals("http://news.example.cn/today", TabViewManager.getInstance().getCurrentUrl());
    }

    @Test
    public void editorRenamesAndDeletesLogos() {
        BrowserActivity activity = start();
        HomeLogoView grid = grid(activity);
        // A long press on a tile opens the logo editor list.
        grid.getChildAt(0).performLongClick();
        idle();
        ListView list = activity.findViewById(R.id.edit_logo_list);
        // The list is measured and laid out at 1000x2000 by hand, because a ListView builds its
        // row views only during layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);

        list.getChildAt(1).findViewById(R.id.tv_logo_rename).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("新浪网");
        dialog.findViewById(R.id.tv_add).performClick();
        idle();
        // Renaming row 1 changes the title of grid tile 1, so the editor rows follow the grid
        // order. The test then expects id 2L to be flagged as edited by the user.
        assertEquals("新浪网", tileName(grid, 1));
        assertTrue(CustomLogoManager.getInstance().isUserEdited(2L));

        // A second layout rebuilds the rows from the changed data before row 0 is used for the
        // delete.
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.tv_logo_delete).performClick();
        idle();
        // Deleting the first row removes that logo from the grid, so the child count drops from
        // six to five.
        assertEquals(-1, indexOf(grid, "百度"));
        assertEquals(5, grid.getChildCount());

        activity.findViewById(R.id.edit_logo_done).performClick();
        // Done removes the editor from the view tree, so the list can no longer be found.
        assertEquals(null, activity.findViewById(R.id.edit_logo_list));
    }

    @Test
    public void logosSwitchInCardManagerHidesTheGrid() {
        BrowserActivity activity = start();
        // The card manager screen runs next to the browser screen. Its switches write to
        // ConfigManager, and the home page hides its own parts in response.
        ModuleManagerActivity manager = Robolectric.buildActivity(ModuleManagerActivity.class).setup().get();
        manager.findViewById(R.id.sb_module_logos).performClick();
        idle();
        // Starting from the default, one click on the logos switch turns the logos card off.
        assertFalse(ConfigManager.getInstance().isCardLogosEnabled());
        assertEquals(View.GONE, grid(activity).getVisibility());

        manager.findViewById(R.id.sb_module_news).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.id_uc_news_content).getVisibility());
    }

    @Test
    public void addingStopsAtTwentyFourLogos() {
        // Runs without any activity; only the logo store is used. The loop fills it from its
        // current count up to 24, and every add has to succeed.
        CustomLogoManager logos = CustomLogoManager.getInstance();
        for (int i = logos.getCount(); i < 24; i++) {
            assertTrue(logos.add(-1L, "站" + i, "https://site" + i + ".example/"));
        }
        // With 24 logos stored, add returns false and the count stays at 24.
        assertFalse(logos.add(-1L, "多余", "https://more.example/"));
        assertEquals(24, logos.getCount());
    }

    @Test
    public void serverReplacesTheDefaultLogosOfANewUser() throws Exception {
        // The server logo file is written into the app's files folder before the screen is built,
        // so the logo manager loads it on its first read.
        File file = new File(ForEverApp.getAppContext().getFilesDir(), ServerLogoProvider.FILE_NAME);
        StringBuilder json = new StringBuilder("{\"replace_all\":\"true\",\"logo_info\":[");
        for (int i = 0; i < 5; i++) {
            json.append(i > 0 ? "," : "").append("{\"new_id\":").append(100 + i)
                    .append(",\"title\":\"服务器").append(i).append("\",\"url\":\"https://s").append(i).append(".example/\"}");
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(json.append("]}").toString().getBytes("utf-8"));
        out.close();

        BrowserActivity activity = start();
        // The server list has taken the place of the defaults, so its first entry is now the first
        // tile.
        assertEquals("服务器0", tileName(grid(activity), 0));
        List<HomepageItem> stored = CustomLogoManager.getInstance().getLogos();
        // The stored logos keep the server's new_id values and order, so index 4 holds id 104.
        assertEquals(104L, stored.get(4).id);
        assertEquals("https://s4.example/", stored.get(4).url);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Calls the condition, then sleeps 25 ms and drains the looper, for up to 200 rounds,
        // about five seconds. It returns without failing if the condition never holds; the
        // caller's assertions then report the problem.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private static void layout(View view) {
        // Lays the view out at a fixed 1000x2000 so that adapter-backed lists and pagers inside it
        // create child views that can be clicked.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    @Test
    public void searchBoxOpensTheSearchOverlay() {
        BrowserActivity activity = start();
        SearchFrame frame = activity.findViewById(R.id.search_frame);
        // The search overlay is hidden until the home page's search box is tapped.
        assertEquals(View.GONE, frame.getVisibility());
        activity.findViewById(R.id.search_box).performClick();
        idle();
        assertEquals(View.VISIBLE, frame.getVisibility());
    }

    @Test
    public void qrButtonAsksForTheCameraThenOpensTheScanner() {
        BrowserActivity activity = start();
        // The QR button asks for camera permission first. The request is read back from the
        // activity's shadow.
        activity.findViewById(R.id.search_box_btn_qrcode).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The grant result is passed to the activity by hand, the way the system would answer, and
        // the scanner screen must then be the next activity started.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recommendAndClassifyTabsListTheServersSites() throws Exception {
        // Starts the test HTTP stub, which serves the recommend and category lists that the panel
        // requests once opened.
        StubServer.start();
        final BrowserActivity activity = start();
        HomeLogoView grid = grid(activity);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        idle();
        final CustomNaviView panel = activity.findViewById(R.id.custom_navi_view);
        final ListView recommend = panel.findViewById(R.id.recommend_list);
        // The recommend list fills only when the stub's answer arrives, so the test waits for a
        // non-empty adapter before laying out rows.
        waitFor(() -> recommend.getAdapter() != null && recommend.getAdapter().getCount() > 0);
        layout(panel);
        View row = recommend.getChildAt(0);
        assertEquals("爱奇艺", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The row's add button puts that site on the grid, at some index, which the test checks
        // only for presence.
        row.findViewById(R.id.btn_add).performClick();
        idle();
        assertTrue(indexOf(grid, "爱奇艺") >= 0);

        final GridView classify = panel.findViewById(R.id.classify_list);
        waitFor(() -> classify.getAdapter() != null && classify.getAdapter().getCount() > 0);
        ((com.syderex.browser.common.ui.CommonTabViewPager) panel.findViewById(R.id.vp_custom_navi)).setSelectedPage(1);
        layout(panel);
        // Tapping the first category opens a site list for that category; the test waits until it
        // holds at least two entries, then reads row 1.
        classify.getChildAt(0).performClick();
        idle();
        final ListView sites = activity.findViewById(R.id.classify_recommend_list);
        waitFor(() -> sites.getAdapter() != null && sites.getAdapter().getCount() > 1);
        layout(activity.findViewById(R.id.view_navigate_list));
        assertEquals("优酷", ((TextView) sites.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }

    /** An answer for a category the user has left does not replace the category shown. */
    @Test
    public void lateAnswerOfALeftCategoryDoesNotReplaceTheListShown() throws Exception {
        StubServer.start();
        final BrowserActivity activity = start();
        HomeLogoView grid = grid(activity);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        idle();
        CustomNaviView panel = activity.findViewById(R.id.custom_navi_view);
        final GridView classify = panel.findViewById(R.id.classify_list);
        // More than one category is needed, because the test switches between category 0 and
        // category 1.
        waitFor(() -> classify.getAdapter() != null && classify.getAdapter().getCount() > 1);
        ((com.syderex.browser.common.ui.CommonTabViewPager) panel.findViewById(R.id.vp_custom_navi)).setSelectedPage(1);
        layout(panel);
        View back = activity.findViewById(R.id.view_navigate_list).findViewById(R.id.common_img_back);
        final ListView sites = activity.findViewById(R.id.classify_recommend_list);
        // Category 1 is opened first, and its first site title is kept as the list that has to
        // stay on screen.
        classify.getChildAt(1).performClick();
        waitFor(() -> sites.getAdapter() != null && sites.getAdapter().getCount() > 0);
        String shown = ((HomepageItem) sites.getAdapter().getItem(0)).title;

        // the first category, then back to the second (kept from before) before the first's answer
        back.performClick();
        classify.getChildAt(0).performClick();
        back.performClick();
        classify.getChildAt(1).performClick();
        // Drains the looper for about three seconds so that any late answer for category 0 is
        // delivered before the check.
        for (int i = 0; i < 120; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(shown, ((HomepageItem) sites.getAdapter().getItem(0)).title);
    }

    /** A closed browser screen's home page no longer hears setting changes. */
    @Test
    public void aClosedBrowserScreenNoLongerHearsHomeSettings() {
        // The news tab of the first screen is kept after that screen is destroyed, to see later
        // whether it still reacts to settings.
        View oldNewsTab = start().findViewById(R.id.id_uc_news_tab);
        assertEquals(View.VISIBLE, oldNewsTab.getVisibility());
        controller.pause().stop().destroy();
        BrowserActivity activity = start();
        // the news card switched off in the card manager
        ConfigManager.getInstance().setCardNewsEnable(false);
        assertEquals(View.GONE, activity.findViewById(R.id.id_uc_news_tab).getVisibility());
        assertEquals(View.VISIBLE, oldNewsTab.getVisibility());
    }
}
