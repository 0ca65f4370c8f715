/*
 * Runs the browser's download paths end to end against an HttpServer on a loopback port, which
 * serves BIG for paths starting with "/big" and SMALL for all others, and answers a Range header
 * from its start offset with 206 and Content-Range. BIG is written in 8 KiB chunks with a 15 ms
 * pause after each, so a download stays in progress long enough to pause. DownloadTaskManager is
 * one instance for the whole process, so setUp deletes any tasks an earlier test left behind.
 * Every wait goes through waitFor, which runs the main looper while polling, so posted work
 * reaches the manager and the screens.
 */
package com.syderex.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.history.HistoryJobsTest;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.tabview.TabView;
import com.syderex.browser.download_refactor.DownloadItemInfo;
import com.syderex.browser.download_refactor.DownloadTaskManager;
import com.syderex.browser.download_refactor.DownloadRequest;
import com.syderex.browser.download_refactor.DownloadStartChecker;
import com.syderex.browser.download_refactor.DownloadThreadPool;
import com.syderex.browser.download_refactor.dialog.DownloadDialog;
import com.syderex.browser.download_refactor.dialog.DownloadNetChangeDialog;
import com.syderex.browser.downloadfolder.SettingDownloadPath;
import com.syderex.browser.handler.SimpleDownloadManager.DownloadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Downloads from a page link to the Downloads screen, against a loopback server with ranges. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Fixed seeds give the same bytes on every run, so a downloaded file can be compared byte for
     * byte with assertArrayEquals.
     */
    private static final byte[] SMALL = bytes(40_000, 1);
    private static final byte[] BIG = bytes(600_000, 2);
    private HttpServer server;
    /**
     * The server sets this when any request carries a Range header. Only the pause test reads it,
     * after resuming, to show that the download continued rather than starting again.
     */
    private final AtomicBoolean rangeSeen = new AtomicBoolean();
    private Application app;
    private DownloadTaskManager manager;

    private static byte[] bytes(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the real port back from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the path prefix picks the body, so "/big.zip", "/big.iso" and "/big.img" all
            // get BIG and every other path gets SMALL, whatever its query.
            byte[] body = path.startsWith("/big") ? BIG : SMALL;
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                rangeSeen.set(true);
                // The regex keeps the first run of digits before the dash: "bytes=16384-" gives
                // 16384. Bytes from that offset to the end are always sent, whatever end the
                // header names.
                from = Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
                // For BIG from 16384 this header reads "bytes 16384-599999/600000".
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            // The declared length is the remainder: 600000 - 16384 = 583616 bytes for that resumed
            // BIG request, or the full length on a plain 200.
            exchange.sendResponseHeaders(range != null ? 206 : 200, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // BIG takes 74 writes (600000 / 8192 rounded up), about 1.1 s of sleeps in all;
                // the last write is cut to the bytes left by Math.min.
                for (int i = from; i < body.length; i += 8192) {
                    out.write(body, i, Math.min(8192, body.length - i));
                    if (body == BIG) {
                        Thread.sleep(15);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // 100_000 blocks of 4 KiB is 409,600,000 bytes (about 390 MiB), so the space check passes
        // unless a test lowers it.
        setFreeBlocks(100_000);
        // Wi-Fi by default, so the Wi-Fi-only rule comes into play only where a test switches to
        // mobile.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Tasks persist in this instance between tests. Deleting them and waiting until the list
        // is empty keeps task(url) and the size checks from matching a leftover task.
        manager = DownloadTaskManager.getInstance(); // started by the app
        long[] old = ids(manager.getAllTasks());
        if (old.length > 0) {
            manager.deleteTasks(old, true);
            waitFor(() -> manager.getAllTasks().isEmpty());
        }
    }

    @After
    public void tearDown() {
        // Zero means the server stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected network of the given type, the state the download checks see for
        // the active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The device's free space on external storage, in 4 KiB blocks. */
    private void setFreeBlocks(int blocks) {
        // The same numbers go to both external storage and the data directory, so either one the
        // code queries reports the same free space; 200_000 is the total block count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200_000, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200_000, blocks, blocks);
    }

    private static long[] ids(java.util.List<DownloadItemInfo> items) {
        long[] ids = new long[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).mId;
        }
        return ids;
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * Polls for up to 20 s and fails with "timed out" when time runs out. Each turn runs queued
     * main-looper work before sleeping 20 ms; the last idle also runs work posted just as the
     * condition became true.
     */
    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first task with this URL in getAllTasks order, or null. With two tasks for one
     * link, the earlier one wins.
     */
    private DownloadItemInfo task(String url) {
        for (DownloadItemInfo item : manager.getAllTasks()) {
            if (url.equals(item.mUrl)) {
                return item;
            }
        }
        return null;
    }

    /** What the tab's DownloadListener hands on: the checker names the file and starts it. */
    private void startFromPage(String url, String contentDisposition, long length) {
        // Unlike tapLink this skips DownloadDialog: with the last argument false, the checker goes
        // on to the task itself. The dialog test passes true and gets the dialog instead.
        new DownloadStartChecker(app, new DownloadRequest(url), url, null, contentDisposition, length, null, false).start();
    }

    /** A tap on a download link: the page's DownloadListener asks with the download dialog, which is accepted. */
    private void tapLink(String url, String contentDisposition, long length) {
        // Calls the tab WebView's own DownloadListener as a link tap would. That listener starts
        // DownloadDialog, which is then built from the recorded intent and accepted.
        WebView view = (WebView) ((TabView) TabViewManager.getInstance().getCurrentTab()).getView();
        shadowOf(view).getDownloadListener().onDownloadStart(url, "ua", contentDisposition, "application/octet-stream", length);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(DownloadDialog.class, dialog).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void twoDownloadsCompleteAndShowInDownloadsScreen() throws Exception {
        BrowserActivity browser = HistoryJobsTest.startBrowser(url("page.html"));
        HistoryJobsTest.finishLoad(url("page.html"), "下载页");
        // The filename in Content-Disposition should name the file "report.pdf", while big.zip has
        // no disposition at all.
        tapLink(url("a/get?id=1"), "attachment; filename=\"report.pdf\"", SMALL.length);
        tapLink(url("big.zip"), null, BIG.length);
        // Waits until both tasks report status 8; only then are the files read in full and
        // compared.
        waitFor(() -> task(url("big.zip")) != null && task(url("big.zip")).mStatus == 8
                && task(url("a/get?id=1")) != null && task(url("a/get?id=1")).mStatus == 8);
        DownloadItemInfo first = task(url("a/get?id=1"));
        assertEquals("report.pdf", new File(first.mFilePath).getName());
        assertArrayEquals(SMALL, Files.readAllBytes(new File(first.mFilePath).toPath()));
        assertArrayEquals(BIG, Files.readAllBytes(new File(task(url("big.zip")).mFilePath).toPath()));

        Intent open = HistoryJobsTest.menu(browser, R.id.btn_download);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.download_list);
        // One row per finished task.
        assertEquals(2, list.getAdapter().getCount());
        // Row 0's action button must read the "open" string once its file is complete.
        android.widget.TextView action = list.getAdapter().getView(0, null, list).findViewById(R.id.download_row_action);
        assertEquals(activity.getString(R.string.download_open), action.getText());

        // a finished file opens through the app's file provider; on a device the public Download
        // folder lies under external storage, which Robolectric puts elsewhere unless told
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new File(first.mFilePath).getParentFile().getParentFile().toPath());
        action.performClick();
        Intent view = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is handed over as a content URI through the file provider rather than as a file
        // path.
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void pauseResumesWithRangeAndDeleteRemovesFile() throws Exception {
        // A "/big" path gives the slow BIG body, so the task is still running when it is paused.
        String url = url("big.iso");
        startFromPage(url, null, BIG.length);
        waitFor(() -> task(url) != null && task(url).mCurrentBytes > 0);
        // Waiting for bytes and for an active task ensures the pause hits a running download, not
        // one still queued.
        waitFor(manager::hasActiveTasks);
        long id = task(url).mId;
        manager.pause(id);
        // Status 4 is what the manager reports after pause, and the wait after it checks that no
        // task is active any more.
        waitFor(() -> task(url).mStatus == 4);
        // a paused task is not downloading
        waitFor(() -> !manager.hasActiveTasks());
        File file = new File(task(url).mFilePath);
        // The file is kept partly written, and resume continues into the same file.
        assertTrue(file.length() < BIG.length);

        manager.resume(id);
        waitFor(() -> task(url).mStatus == 8);
        // Proves that resume asked the server for the rest with a Range header; the byte
        // comparison proves the parts were joined at the right offset.
        assertTrue(rangeSeen.get());
        assertArrayEquals(BIG, Files.readAllBytes(file.toPath()));

        // the same link again: the name is taken, so the new file gets a unique one
        startFromPage(url, null, BIG.length);
        // The new task is second in the list, and the wait lasts until it too reaches status 8.
        waitFor(() -> manager.getAllTasks().size() == 2 && manager.getAllTasks().get(1).mStatus == 8);
        assertEquals("big(1).iso", new File(manager.getAllTasks().get(1).mFilePath).getName());

        manager.deleteTasks(new long[]{id}, true);
        // task(url) finds the first match, so once id is gone it returns the second task or null;
        // either way the deleted task is no longer found.
        waitFor(() -> task(url) == null || task(url).mId != id);
        // With true, deleteTasks also removed the partial-then-completed file from disk.
        assertFalse(file.exists());
    }

    @Test
    public void pausedTaskSurvivesARestartAndResumes() throws Exception {
        String url = url("big.img");
        startFromPage(url, null, BIG.length);
        waitFor(() -> task(url) != null && task(url).mCurrentBytes > 0);
        manager.pause(task(url).mId);
        waitFor(() -> task(url).mStatus == 4);
        String path = task(url).mFilePath;

        // a new process: the manager and its engine start empty, and the app's start loads the
        // tasks from the database (its file stays open here, as the disk would keep it)
        java.lang.reflect.Field instance = DownloadTaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = DownloadTaskManager.getInstance();
        manager.init(app);
        // The wait allows init to finish loading after it returns.
        waitFor(() -> task(url) != null);
        assertEquals(4, task(url).mStatus);
        // The reloaded task keeps status 4 and the same file path, so resume appends to that file.
        assertEquals(path, task(url).mFilePath);
        manager.resume(task(url).mId);
        waitFor(() -> task(url).mStatus == 8);
        assertArrayEquals(BIG, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void wifiOnlyAndFreeSpaceAreCheckedFirst() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // onlyWifi on a mobile network: the checker opens DownloadNetChangeDialog and creates no
        // task yet.
        manager.onlyWifi = true;
        startFromPage(url("c.apk"), null, SMALL.length);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadNetChangeDialog.class.getName(), next.getComponent().getClassName());
        // "continue" lets this link through the rule
        Robolectric.buildActivity(DownloadNetChangeDialog.class, next).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> task(url("c.apk")) != null && task(url("c.apk")).mStatus == 8);
        // Clearing the list first makes the later isEmpty checks show that each refused start
        // created no task.
        manager.deleteTasks(ids(manager.getAllTasks()), true);
        waitFor(() -> manager.getAllTasks().isEmpty());

        // 1000 blocks is 4,096,000 bytes (about 3.9 MiB). The checker then starts
        // DownloadAlertDialog with the no-space message and adds no task.
        setFreeBlocks(1000);
        startFromPage(url("c.apk"), null, SMALL.length);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadAlertDialog.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.download_no_available_space), next.getStringExtra("message"));
        assertTrue(manager.getAllTasks().isEmpty());

        // more than 60 MiB free, but less than the file needs
        setFreeBlocks(100_000);
        // The declared 500 MiB is 524,288,000 bytes, more than the 409,600,000 now free, so the
        // start is refused again even though free space is large.
        startFromPage(url("c.apk"), null, 500L * 1024 * 1024);
        assertEquals(DownloadAlertDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(manager.getAllTasks().isEmpty());
    }

    @Test
    public void aDownloadStillStartsAfterQueuedTasksWereCancelled() throws Exception {
        DownloadThreadPool pool = DownloadThreadPool.getInstance();
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            // Three tasks block on release while holding pool threads.
            pool.execute(() -> {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        for (int i = 0; i < 3; i++) {
            // Three futures are cancelled with cancel(false), which does not interrupt them. The
            // download started after the release must still complete on the same pool.
            pool.submitTask(() -> { }).cancel(false);
        }
        release.countDown();
        String url = url("d.bin");
        startFromPage(url, null, SMALL.length);
        waitFor(() -> task(url) != null && task(url).mStatus == 8);
    }

    @Test
    public void downloadDialogChangesNameAndFolderUnderTheFolderChosenInSettings() throws Exception {
        SettingDownloadPath setting = Robolectric.buildActivity(SettingDownloadPath.class).setup().get();
        // Picks phone storage in settings; the path it displays is where the renamed file must
        // land.
        setting.findViewById(R.id.rb_download_phone).performClick();
        String chosen = ((TextView) setting.findViewById(R.id.tv_download_phone_path)).getText().toString();
        String url = url("x/setup.exe");
        // With true as the last argument, the checker opens DownloadDialog instead, with the name
        // taken from the URL's last path segment.
        new DownloadStartChecker(app, new DownloadRequest(url), url, null, null, SMALL.length, null, true).start();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals("setup.exe", dialog.getStringExtra("filename"));
        Robolectric.buildActivity(DownloadDialog.class, dialog).setup();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shown.findViewById(R.id.download_dialog_name)).setText("tool.exe");
        ((EditText) shown.findViewById(R.id.download_dialog_folder)).setText("apps");
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> task(url) != null && task(url).mStatus == 8);
        File file = new File(task(url).mFilePath);
        // The edited name and folder are joined under the chosen path as chosen/apps/tool.exe.
        assertEquals(new File(chosen, "apps/tool.exe"), file);
        assertArrayEquals(SMALL, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void configFileDownloadAndClearCache() throws Exception {
        File dest = new File(app.getCacheDir(), "cfg/tmp0");
        CountDownLatch done = new CountDownLatch(1);
        boolean[] ok = new boolean[1];
        // The listener runs once with the result and releases the latch; the one-element array
        // carries the flag out of the lambda.
        DownloadListener listener = success -> {
            ok[0] = success;
            done.countDown();
        };
        com.syderex.browser.handler.SimpleDownloadManager.getInstance().download(app, url("cfg.dat"), dest, listener);
        // The latch is given up to 10 s to fall before ok[0] is read.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(ok[0]);
        assertArrayEquals(SMALL, Files.readAllBytes(dest.toPath()));

        HistoryJobsTest.menu(HistoryJobsTest.startBrowser(url("page.html")), R.id.btn_clean_data);
        // The clean-data menu button removes the downloaded file but leaves the cache directory
        // itself in place.
        assertFalse(dest.exists());
        assertTrue(app.getCacheDir().exists());
    }
}
