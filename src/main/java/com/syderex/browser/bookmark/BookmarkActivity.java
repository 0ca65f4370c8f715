/*
 * Shows history and bookmarks as two pager pages, with one title-bar button that clears all
 * history on the history page and toggles edit mode on the bookmark page. HistoryView and
 * BookmarkView receive listener objects in onCreate and call back here to open a URL in
 * BrowserActivity, refresh check boxes or reset the button after deletions. mPageSelected and
 * mIsEditing are the shared state; after most changes the button's enabled flag is recomputed, and
 * it is dimmed only when disabled in night mode. Entering bookmark edit mode posts a backup to
 * ThreadManager; switching to history or destroying the activity while still editing restores it,
 * whereas tapping the button again keeps the edits.
 */
package com.syderex.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.callback.EditStateListener;
import com.syderex.browser.common.ui.CommonTabViewPager;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.history.DeleteListener;
import com.syderex.browser.history.HistoryItemListener;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.history.HistoryView;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.NightModeManager;

import java.util.ArrayList;
import java.util.List;

public class BookmarkActivity extends ForeverBaseActivity implements
        View.OnClickListener {
    /**
     * Static, so the value is shared across instances and outlives this activity; it holds
     * ITEM_HISTORY or ITEM_FAVORITE and decides both what the title-bar button does and which page
     * onDestroy saves as the default.
     */
    public static int mPageSelected = 0;
    private CommonTitleBar mTitleBar;
    private HistoryView mHistoryView;
    private BookmarkView mBookmarkView;
    private CommonTabViewPager mViewPager;
    private boolean isSlideClose;

    /**
     * The title bar's setting button, found in onCreate and also handed to BookmarkView; when it
     * is disabled in night mode it gets dimAlpha, otherwise fullAlpha.
     */
    private TextView mBtnEdit;

    /**
     * Pager indexes; they equal the positions at which onCreate adds the history and bookmark
     * views, so changing that order breaks the page handling.
     */
    public static final int ITEM_HISTORY = 0;
    public static final int ITEM_FAVORITE = 1;
    /**
     * True while bookmarks are being edited; onPageSelected resets it to false whenever the
     * bookmark page is selected.
     */
    private boolean mIsEditing = false;

    private HistoryItemListener mHistoryItemClickImpl = new HistoryItemListener() {

        @Override
        public void onClick(String url) {
            ConfigManager.getInstance().notifySetDefault();

            Intent intent = new Intent(BookmarkActivity.this,
                    BrowserActivity.class);
            // The URL and a source code go to BrowserActivity as extras; history clicks pass 3,
            // while bookmark clicks pass 1.
            intent.putExtra("com.syderex.browser.BrowserActivity.goto", url);
            intent.putExtra("com.syderex.browser.BrowserActivity.type.from", 3);
            startActivity(intent);
            // Passing 0 for both animations switches off the transition.
            overridePendingTransition(0, 0);
        }

        @Override
        public void onCheckedChange() {
            mHistoryView.syncCheckAll();
        }

    };

    private IBookmarkItemClick mBookmarkItemClickImpl = new IBookmarkItemClick() {

        @Override
        public void onClick(BookmarkInfo info) {
            // Folder entries open the next level in place; any other entry is loaded as a URL.
            if (info.type.equals("folder")) {
                mBookmarkView.intoNextLevel(info);
            } else {
                ConfigManager.getInstance().notifySetDefault();

                Intent intent = new Intent(BookmarkActivity.this,
                        BrowserActivity.class);
                intent.putExtra("com.syderex.browser.BrowserActivity.goto", info.url);
                intent.putExtra("com.syderex.browser.BrowserActivity.type.from", 1);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onCheckedChange() {
            mBookmarkView.updateCheckState();
        }

    };

    /**
     * Both views share this listener; it always sets the button text to complete or edit, but only
     * the bookmark page pushes the state back into its view, so on the history page just the text
     * changes.
     */
    private EditStateListener mEditStateObserver = new EditStateListener() {
        @Override
        public void onEditStateChanged(boolean editing) {
            mIsEditing = editing;
            if (mIsEditing) {
                mTitleBar.setSettingTxt(R.string.complete);
            } else {
                mTitleBar.setSettingTxt(R.string.edit);
            }
            switch (mPageSelected) {
                case ITEM_HISTORY:

                    break;
                case ITEM_FAVORITE:
                    mBookmarkView.changeEditState(mIsEditing);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * After history deletions, editing ends; on the history page the button is enabled only while
     * history remains, while on the bookmark page only its text is reset to edit.
     */
    private DeleteListener mHistoryDeleteCallbackImpl = new DeleteListener() {

        @Override
        public void notifyDelete() {
            mIsEditing = false;
            mTitleBar.setSettingTxt(
                    mPageSelected == ITEM_HISTORY ? R.string.clear_all_history
                            : R.string.edit);
            if (mPageSelected == ITEM_HISTORY) {
                if (mHistoryView.isEmpty())
                    mBtnEdit.setEnabled(false);
                else
                    mBtnEdit.setEnabled(true);
                if (!mBtnEdit.isEnabled() && ConfigManager.getInstance().isNightMode()) {
                    mBtnEdit.setAlpha(NightModeManager.dimAlpha);
                    return;
                }
                mBtnEdit.setAlpha(NightModeManager.fullAlpha);
            }
        }
    };

    /**
     * This callback only ever disables the button, for an empty current page, and never re-enables
     * it; for example, deleting the last bookmark on the bookmark page disables it and, in night
     * mode, dims it.
     */
    private IBookmarkDeleteCallback mBookmarkDeleteCallbackImpl = new IBookmarkDeleteCallback() {
        @Override
        public void notifyDelete() {
            mIsEditing = false;
            mTitleBar.setSettingTxt(
                    mPageSelected == ITEM_HISTORY ? R.string.clear_all_history
                            : R.string.edit);
            if (mBookmarkView.isNoBookmark() && mPageSelected == ITEM_FAVORITE) {
                mBtnEdit.setEnabled(false);
            }

            if (mHistoryView.isEmpty() && mPageSelected == ITEM_HISTORY) {
                mBtnEdit.setEnabled(false);
            }

            if (!mBtnEdit.isEnabled() && ConfigManager.getInstance().isNightMode()) {
                mBtnEdit.setAlpha(NightModeManager.dimAlpha);
                return;
            }
            mBtnEdit.setAlpha(NightModeManager.fullAlpha);
        }
    };

    /**
     * Opens the folder-creation screen, passing the given folder info as the info extra and
     * type_new_folder as the type.
     */
    private IBookmarkNewFolderCallback iBookmarkNewFolderCallback = new IBookmarkNewFolderCallback() {
        @Override
        public void notifyCreateNewFolder(BookmarkInfo folderInfo) {
            Intent intent = new Intent(BookmarkActivity.this, BookmarkCreateNewFolderActivity.class);
            intent.putExtra("info", folderInfo);
            intent.putExtra("type", "type_new_folder");
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmark);

        // mBtnEdit must be found here, before BookmarkView.init receives it and before the
        // night-mode branch reads its enabled flag.
        mTitleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        mTitleBar.setTitle(getString(R.string.menu_favorite));
        mTitleBar.setSettingVisible(true);
        mTitleBar.setSettingTxt(R.string.edit);
        mTitleBar.setOnButtonListener(this);
        mBtnEdit = (TextView) mTitleBar.findViewById(R.id.common_tv_setting);

        List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.history));
        titles.add(getString(R.string.favorite));

        mHistoryView = new HistoryView(this);
        mHistoryView.init(mHistoryItemClickImpl, mHistoryDeleteCallbackImpl,
                mEditStateObserver, HistoryView.MODE_NORMAL);

        mBookmarkView = new BookmarkView(this);
        mBookmarkView.init(mBookmarkItemClickImpl, mBookmarkDeleteCallbackImpl,
                mEditStateObserver, mBtnEdit, iBookmarkNewFolderCallback);
        // The order of this list fixes the pager positions: history at ITEM_HISTORY (0) and
        // bookmarks at ITEM_FAVORITE (1), matching the titles list.
        List<View> views = new ArrayList<View>();
        views.add(mHistoryView);
        views.add(mBookmarkView);

        mViewPager = (CommonTabViewPager) findViewById(R.id.view_pager);
        if (ConfigManager.getInstance().isNightMode()) {
            mViewPager.setStyle(2);

            mHistoryView.applyNightMode(true);
            // The button's state after both init calls decides the alpha; a disabled button in
            // night mode gets dimAlpha.
            if (mBtnEdit.isEnabled()) {
                mBtnEdit.setAlpha(NightModeManager.fullAlpha);
            } else {
                mBtnEdit.setAlpha(NightModeManager.dimAlpha);
            }
            mBookmarkView.switchNightModeRefresh(true);
        } else {
            mViewPager.setStyle(1);
        }

        mViewPager.setPageViews(views);
        mViewPager.setTitles(titles);
        mViewPager
                .setOnPageChangedListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Selecting bookmarks always leaves edit mode; changeEditState then
                        // refreshes the text and enables the button only when bookmarks exist.
                        if (position == ITEM_FAVORITE) {
                            mPageSelected = ITEM_FAVORITE;
                            mIsEditing = false;
                            changeEditState(mPageSelected);
                        } else {
                            if (position == ITEM_HISTORY) {
                                // Leaving bookmarks while still editing throws the edits away by
                                // restoring the backup taken when editing began.
                                if (mIsEditing) {
                                    BookmarkManager.getInstance()
                                            .restoreBookmark();
                                }
                                mPageSelected = ITEM_HISTORY;
                                mTitleBar.setSettingTxt(R.string.clear_all_history);
                                // An empty history disables the clear button; the early return
                                // skips the fullAlpha reset, so a disabled night-mode button stays
                                // dimmed.
                                if (mHistoryView.isEmpty())
                                    mBtnEdit.setEnabled(false);
                                else
                                    mBtnEdit.setEnabled(true);
                                if (!mBtnEdit.isEnabled() && ConfigManager.getInstance().isNightMode()) {
                                    mBtnEdit.setAlpha(NightModeManager.dimAlpha);
                                    return;
                                }
                                mBtnEdit.setAlpha(NightModeManager.fullAlpha);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                });
        // Reopens the page that onDestroy saved last time.
        mViewPager.setSelectedPage(ConfigManager.getInstance()
                .getDefaultBookmarkHistory());
    }

    @Override
    public void onBackPressed() {
        // Inside a subfolder (level above 1) on the bookmark page, back climbs one folder level;
        // only at the top level does the activity close.
        if (mBookmarkView.getCurrLevel() > 1 && mPageSelected == ITEM_FAVORITE) {
            mBookmarkView.goBackPrevLevel();
            return;
        } else {
            super.onBackPressed();
            if (isSlideClose) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.slid_out_to_right);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_img_back:
                onBackPressed();
                break;
            case R.id.common_tv_setting:
                // On history the button clears all history after confirmation; on bookmarks it
                // toggles edit mode and refreshes the check state.
                if (mPageSelected == ITEM_HISTORY) {
                    showClearTipDlg();
                } else {
                    mIsEditing = !mIsEditing;
                    changeEditState(mPageSelected);
                    mBookmarkView.updateCheckState();

                    if (mIsEditing) {
                        // The backup is taken only when editing starts on the bookmark page;
                        // restoreBookmark later uses it to undo edits that were never completed.
                        if (mPageSelected == ITEM_FAVORITE) {
                            // 编辑的时候，提前备份
                            ThreadManager.post(new Runnable() {
                                @Override
                                public void run() {
                                    BookmarkManager.getInstance().backupBookmark();
                                }
                            });
                        }
                        StatisticsHelper.onEvent("Bookmarks_edit_click");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the text from mIsEditing, pushes the state into BookmarkView and enables the button
     * only when bookmarks exist. For example, with no bookmarks in night mode the button ends
     * disabled with dimAlpha; with bookmarks it ends enabled with fullAlpha.
     */
    public void changeEditState(int currPage) {
        if (mIsEditing) {
            mTitleBar.setSettingTxt(R.string.complete);
        } else {
            mTitleBar.setSettingTxt(R.string.edit);
        }
        mBookmarkView.changeEditState(mIsEditing);
        mBtnEdit.setEnabled(!mBookmarkView.isNoBookmark());
        if (!mBtnEdit.isEnabled() && ConfigManager.getInstance().isNightMode()) {
            mBtnEdit.setAlpha(NightModeManager.dimAlpha);
            return;
        }
        mBtnEdit.setAlpha(NightModeManager.fullAlpha);
    }

    /**
     * Logs the event when the dialog opens, then clears history only if the user confirms; cancel
     * just dismisses it.
     */
    private void showClearTipDlg() {
        StatisticsHelper.onEvent("History_empty");

        final ConfirmDialog dialog = new ConfirmDialog(this,
                getString(R.string.tips),
                getString(R.string.clear_all_tips));
        dialog.setNegativeButton(getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        HistoryManager.getInstance().clearHistory();
                    }
                });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Still editing bookmarks at destroy means the edits were never completed, so the backup
        // is restored.
        if (mIsEditing && mPageSelected == ITEM_FAVORITE) {
            // 在onDestroy的时候恢复
            BookmarkManager.getInstance().restoreBookmark();
        }

        // Saved so that the next onCreate can reselect this page.
        ConfigManager.getInstance().setDefaultBookmarkHistory(mPageSelected);
        mHistoryView.detach();
        mBookmarkView.destroy();
    }

    /**
     * Public and static so other code can set it; onResume consumes it and refreshes the bookmark
     * view with the current edit state.
     */
    public static boolean isBookMarkChanged = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isBookMarkChanged) {
            isBookMarkChanged = false;
            mBookmarkView.changeEditState(mIsEditing);
        }
    }
}
