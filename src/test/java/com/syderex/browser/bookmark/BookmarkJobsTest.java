/*
 * Exercises bookmarks through their screens. Pages are saved from the browser menu via an editor,
 * folders are created, renamed and filled through edit mode and the folder picker, and the backup
 * screen exports, deletes and imports the whole tree. Every check reads the BookmarkManager
 * singleton, so setUp empties it first. The helpers follow one pattern: build an activity from the
 * last started intent, act on it, then idle the main looper so the changes reach the visible list.
 * Browser start, page finish and menu taps are borrowed from HistoryJobsTest.
 */
package com.syderex.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.history.HistoryJobsTest;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.view.BookmarkFolderMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Bookmarks and folders in the favourites tab, and their backup file. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkJobsTest {
    /**
     * Kept only for tests that need a context; the manager is the singleton that holds all
     * bookmark state.
     */
    private Application app;
    private BookmarkManager manager;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = BookmarkManager.getInstance();
        // Deletes everything except the first entry returned. The export test shows the same steps
        // leave a size of 1, so this entry is the one row an emptied store keeps.
        List<BookmarkInfo> all = manager.queryBookmarkInfo();
        all.remove(0);
        manager.deleteBookmark(all);
    }

    /** Opens an editor with the intent, types the name and taps save. */
    private void save(Intent intent, String name) throws Exception {
        // The editor class is taken from the intent's component, so one helper serves both the
        // bookmark editor and the new-folder editor. asSubclass throws if the named class is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity editor = Robolectric.buildActivity(type, intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_bookmark_name)).setText(name);
        // The title-bar action saves here and must finish the editor. Idling afterwards lets the
        // saved row reach any open list.
        editor.findViewById(R.id.common_tv_setting).performClick();
        assertTrue(editor.isFinishing());
        idle();
    }

    /**
     * Linear search over a fresh query that returns the first row with this name, or null. Names
     * within a test must be unique for the lookup to mean anything.
     */
    private BookmarkInfo byName(String name) {
        for (BookmarkInfo info : manager.queryBookmarkInfo()) {
            if (name.equals(info.name)) {
                return info;
            }
        }
        return null;
    }

    /** In edit mode, checks the row with this name and moves it with the folder picker into target. */
    private void moveInto(Activity activity, String name, String target) {
        // Enters edit mode, where an item click checks a row instead of opening it.
        activity.findViewById(R.id.common_tv_setting).performClick();
        idle();
        ListView list = activity.findViewById(R.id.bookmark_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((BookmarkInfo) list.getAdapter().getItem(i)).name)) {
                // Clicks every row with a matching name, so duplicates would all be checked.
                list.performItemClick(null, i, 0);
            }
        }
        activity.findViewById(R.id.bookmark_move).performClick();
        // The move button starts BookmarkSavePathActivity, and the picker is built from that
        // intent.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        BookmarkSavePathActivity picker = Robolectric.buildActivity(BookmarkSavePathActivity.class, pick).setup().get();
        ListView folders = picker.findViewById(R.id.bookmark_save_path_listView);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (target.equals(((BookmarkInfo) folders.getAdapter().getItem(i)).name)) {
                folders.performItemClick(null, i, 0);
            }
        }
        // Picking a folder must finish the picker. Idling lets the move land before the caller
        // counts rows.
        assertTrue(picker.isFinishing());
        idle();
    }

    /** Menu "add bookmark", then "edit" in its sheet: the editor for the current page. */
    private Intent addBookmark(BrowserActivity browser) {
        // The sheet's edit button is looked up on the browser activity itself, so the sheet shown
        // by the menu must be part of the browser's view tree.
        HistoryJobsTest.menu(browser, R.id.btn_add_bookmark);
        browser.findViewById(R.id.btn_edit).performClick();
        return shadowOf(browser).getNextStartedActivity();
    }

    /**
     * Two pages are bookmarked. A folder is created, receives 甲, is renamed, then receives 乙. At
     * the top level only the renamed folder remains, holding both bookmarks, with 乙 at level 2.
     * Clicking the folder outside edit mode opens it in the same list, showing its two children.
     */
    @Test
    public void bookmarkTwoPagesThenFolderMoveAndRename() throws Exception {
        BrowserActivity browser = HistoryJobsTest.startBrowser("https://a.example/");
        HistoryJobsTest.finishLoad("https://a.example/", "甲");
        save(addBookmark(browser), "甲");
        // Switches the current tab to the second page, so the next add-bookmark targets it.
        TabViewManager.getInstance().jsShowContent("https://b.example/", null);
        HistoryJobsTest.finishLoad("https://b.example/", "乙");
        save(addBookmark(browser), "乙");
        assertTrue(manager.isUrlExist("https://b.example/"));

        // Both the stored default and the static page index are set to the favourites tab, so the
        // screen opens there whichever of the two it reads.
        ConfigManager.getInstance().setDefaultBookmarkHistory(BookmarkActivity.ITEM_FAVORITE);
        BookmarkActivity.mPageSelected = BookmarkActivity.ITEM_FAVORITE;
        Intent open = HistoryJobsTest.menu(browser, R.id.btn_favorite_history);
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.bookmark_list);
        assertEquals(2, list.getAdapter().getCount());

        activity.findViewById(R.id.common_tv_setting).performClick(); // edit
        activity.findViewById(R.id.bookmark_new_folder).performClick();
        save(shadowOf(activity).getNextStartedActivity(), "资料");
        activity.findViewById(R.id.common_tv_setting).performClick(); // done
        // The two bookmarks plus the new folder.
        assertEquals(3, list.getAdapter().getCount());

        moveInto(activity, "甲", "资料");
        View rename = new View(activity);
        rename.setId(R.id.item_modify_folder);
        // Drives the rename item of the folder's menu directly by passing onClick a view that
        // carries that item's id. The menu is given the folder found by name and the list it acts
        // on.
        new BookmarkFolderMenu(activity, byName("资料"), list).onClick(rename);
        save(shadowOf(activity).getNextStartedActivity(), "工作");
        moveInto(activity, "乙", "工作");

        BookmarkInfo folder = byName("工作");
        // After both moves, only the folder is left at the top level.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(2, folder.getChildBookMarkInfo().size());
        assertEquals(2, byName("乙").level);

        list.performItemClick(null, 0, 0); // a folder opens in place
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * A folder with one child and a root-level bookmark are exported, deleted and imported back.
     * Import must restore all four rows, the kept entry plus three, with their parent links
     * intact. A second import must add nothing.
     */
    @Test
    public void exportDeleteAllImportGivesBookmarksBack() {
        // addBookmark returns the new row's id, which becomes the child's parent. Level 1 is
        // root-level and level 2 is inside a folder.
        int folder = manager.addBookmark("工作", null, BookmarkManager.ROOT_ID, 1, "folder");
        manager.addBookmark("甲", "https://a.example/", folder, 2, "url");
        manager.addBookmark("乙", "https://b.example/", BookmarkManager.ROOT_ID, 1, "url");
        // the empty history tab offers the bookmark backup screen
        BrowserActivity browser = HistoryJobsTest.startBrowser("https://a.example/");
        // With history cleared, the history tab is empty and shows the import offer.
        HistoryManager.getInstance().clearHistory();
        ConfigManager.getInstance().setDefaultBookmarkHistory(BookmarkActivity.ITEM_HISTORY);
        BookmarkActivity.mPageSelected = BookmarkActivity.ITEM_HISTORY;
        Intent open = HistoryJobsTest.menu(browser, R.id.btn_favorite_history);
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, open).setup().get();
        idle();
        View offer = bookmarks.findViewById(R.id.import_bookmark_rl);
        assertTrue(offer.isShown());
        offer.performClick();
        Intent backupIntent = shadowOf(bookmarks).getNextStartedActivity();
        BookmarkBackupActivity backup = Robolectric.buildActivity(BookmarkBackupActivity.class, backupIntent).setup().get();
        backup.findViewById(R.id.line_export_bookmark).performClick();
        // Setting up the export activity from the backup screen's intent is all the export step
        // does, and the later import relies on its output.
        Robolectric.buildActivity(BookmarkExportActivity.class, shadowOf(backup).getNextStartedActivity()).setup();

        List<BookmarkInfo> all = new ArrayList<>(manager.queryBookmarkInfo());
        all.remove(0);
        manager.deleteBookmark(all);
        // Only the kept first entry remains.
        assertEquals(1, manager.queryBookmarkInfo().size());

        backup.findViewById(R.id.line_import_bookmark).performClick();
        Robolectric.buildActivity(BookmarkImportActivity.class, shadowOf(backup).getNextStartedActivity()).setup();
        assertEquals(4, manager.queryBookmarkInfo().size());
        // The restored child must point at the restored folder's new id, not just any folder.
        assertEquals(byName("工作").id, byName("甲").parentId);
        assertEquals(BookmarkManager.ROOT_ID, byName("乙").parentId);

        // importing the same file again adds nothing
        Robolectric.buildActivity(BookmarkImportActivity.class).setup();
        assertEquals(4, manager.queryBookmarkInfo().size());
    }
}
