/*
 * Shows history entries in a sticky-header list with a bottom bar for check-all and delete, in one
 * of two modes. Construction inflates nothing, so init must be called first. It inflates the
 * layout, wires the views, builds the adapter and starts an async query capped at QUERY_LIMIT
 * entries: address-visited history in MODE_MANAGE and general history otherwise. Results come back
 * through HistoryQueryCallback, are applied on the UI thread and drive the empty-state layout. The
 * view registers with HistoryManager as a RefreshListener; refresh requeries in the same mode, and
 * detach unregisters it.
 */
package com.syderex.browser.history;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;
import com.syderex.browser.R;
import com.syderex.browser.bookmark.BookmarkBackupActivity;
import com.syderex.browser.callback.EditStateListener;
import com.syderex.browser.callback.QueryResultListener;
import com.syderex.browser.common.ui.CommonBottomBar;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.ClickUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.NightModeManager;
import com.syderex.browser.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录列表
 *
 */
public class HistoryView extends LinearLayout implements RefreshListener{
    private static final String TAG = "HistoryView";
	private HistoryAdapter adapter;
    //最多展示多少条历史记录
    private static final int QUERY_LIMIT = 200;
    
    private EditStateListener stateHolder;
	private HistoryItemListener listener;
	private DeleteListener deleteListener;

	public HistoryView(Context context) {
		this(context, null);
	}
	public HistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View titleView;

	public final static int MODE_NORMAL = 1;

	/**
	 * MODE_MANAGE adds the clear-visited trash button and queries address-visited history;
	 * MODE_NORMAL shows the import-bookmark prompt when the list is empty.
	 */
	public final static int MODE_MANAGE = 2;

	private int mode = MODE_NORMAL;

	/**
	 * Static, so one value serves all instances: HistoryItem writes the x of each touch-down, and
	 * its showActionMenu reads it to place the popup.
	 */
	public static int touchX;

	/**
	 * Order matters: the layout is inflated before initViews looks up its children, mode is set
	 * before initViews reads it for the trash button, and initViews runs before loadHistory, which
	 * attaches the adapter to listView.
	 */
	public void init(HistoryItemListener listener, DeleteListener deleteListener, EditStateListener menuHost, int mode) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_history, this);
		this.listener = listener;
		this.deleteListener = deleteListener; 
		this.stateHolder = menuHost;
		this.mode = mode;
		initViews();
		loadHistory();
	}

	private StickyListHeadersListView listView;

	private CommonBottomBar bottomBar;

	private View trashView;

	private View importBookmarkView;

	private View separatorLine;

	private View separatorLineTop;
	
	private RelativeLayout backgroundLayout;
	
	private void updateBackground(){
		if (ConfigManager.getInstance().isNightMode()) {
			backgroundLayout.setBackgroundResource(R.color.night_black_26);
		} else {
			backgroundLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}

	private void initViews() {
		backgroundLayout = (RelativeLayout) findViewById(R.id.rl_background);
		titleView = findViewById(R.id.title);
		separatorLine = findViewById(R.id.separate_line);
		separatorLineTop = findViewById(R.id.separate_line_top);
		importBookmarkView = findViewById(R.id.import_bookmark_rl);
		// The empty list's import-bookmark prompt opens the bookmark backup screen.
		importBookmarkView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), BookmarkBackupActivity.class));
			}
		});
		trashView = findViewById(R.id.trash);

		listView = (StickyListHeadersListView) findViewById(R.id.list);
		listView.setDividerHeight(0);
		listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
				LogUtils.debug("onHeaderClick", "header");
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The sticky-header list wraps each row in a WrapperView, so the inner row view is
				// unwrapped before the adapter handles it.
				if(view instanceof WrapperView){
					view = ((WrapperView)view).getItem();
				}
				StatisticsHelper.onEvent("History_Website_click");
				adapter.handleItemClick(view);
				// A tap may have toggled a checkbox, so the delete button's enabled state is
				// recomputed after every click.
				bottomBar.setDeleteBtnEnabled(adapter.hasCheckedItem());
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
				if(view instanceof WrapperView){
					view = ((WrapperView)view).getItem();
				}
				adapter.handleItemLongClick(view, position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		bottomBar = (CommonBottomBar) findViewById(R.id.bottom_bar);
		bottomBar.getDeleteBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtils.isFastClick()) {
					return;
				}
				deleteSelected();
			}
		});
		bottomBar.getCheckAllBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles against the current state, then syncs again to show the new one. For
				// example, with 3 of 5 rows checked, isCheckedAll is false, so all rows get
				// checked and the bar shows check-all on with delete enabled.
				boolean current = syncCheckAll();
				adapter.setAllChecked(!current);
				syncCheckAll();
			}
		});
		bottomBar.setDeleteBtnEnabled(false);

		if (mode == MODE_MANAGE) {
			trashView.setVisibility(View.VISIBLE);
			trashView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ClickUtils.isFastClick()) {
						return;
					}
					confirmClearVisited();
				}
			});
		} else {
			trashView.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors the adapter's all-checked and any-checked state onto the bottom bar and returns the
	 * all-checked value.
	 */
	public boolean syncCheckAll () {
		boolean result = adapter.isCheckedAll();
		bottomBar.setCheckAll(result);
		bottomBar.setDeleteBtnEnabled(adapter.hasCheckedItem());
		return result;
	}

	private void confirmClearVisited() {
		final ConfirmDialog dialog = new ConfirmDialog(getContext(), getContext().getString(R.string.tips),
				getContext().getString(R.string.history_clean_visited));
		dialog.setNegativeButton(getContext().getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getContext().getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The list is not touched here; it changes only when a later query result arrives.
				HistoryManager.getInstance().deleteSrcHistory();
			}
		});
		dialog.show();
	}

	/**
	 * An empty list hides the trash button. In MODE_NORMAL it shows the import prompt with the
	 * empty background, and in MODE_MANAGE it shows the title and separators. A non-empty list
	 * hides those views and shows trash only in MODE_MANAGE.
	 */
	private void updateEmptyState() {
		if (adapter.getCount() == 0) {
			trashView.setVisibility(View.GONE);
			if (mode == MODE_NORMAL) {
				importBookmarkView.setVisibility(View.VISIBLE);
				if (!ConfigManager.getInstance().isNightMode()) {
					backgroundLayout.setBackgroundColor(getResources().getColor(R.color.empty_view_background_color));
				}else {
					backgroundLayout.setBackgroundResource(R.color.night_black_26);
				}
			} else {
				titleView.setVisibility(View.VISIBLE);
				separatorLine.setVisibility(View.VISIBLE);
				separatorLineTop.setVisibility(View.VISIBLE);
				updateBackground();
			}
		} else {
			titleView.setVisibility(View.GONE);
			separatorLine.setVisibility(View.GONE);
			separatorLineTop.setVisibility(View.GONE);
			importBookmarkView.setVisibility(View.GONE);
			if (mode == MODE_MANAGE) {
				trashView.setVisibility(View.VISIBLE);
			}
			updateBackground();
		}
	}

	/**
	 * 是否完全不展示任何记录
	 */
	public boolean isEmpty() {
		// adapter is created in loadHistory, so this must not be called before init.
		return adapter.getCount() == 0;
	}

	/**
	 * Collects the URLs of rows whose entry is selected; with none selected, a toast is shown
	 * instead of the confirm dialog.
	 */
	private void deleteSelected() {
		List<HistoryEntry> data = adapter.getData();
		List<String> urls = new ArrayList<>();
		for (HistoryEntry item: data) {
			if (item.selected) {
				urls.add(item.url);
			}
		}
		if(urls.size() > 0){
			confirmDelete(urls);
		}else {
			ToastUtils.getInstance().show(R.string.delete_not_select);
		}
	}

	private class HistoryQueryCallback implements QueryResultListener {
		@Override
		public void notifyQueryResult(final List<HistoryEntry> newItems) {
			// The result is applied on the UI thread because it updates the adapter and view
			// visibility, which Android allows only there.
			ThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.prepareData(newItems);
					adapter.updateData(newItems);

					if (deleteListener != null) {
						// Fires after every query result, the first load included, not only after
						// deletions.
						deleteListener.notifyDelete();
					}
					updateEmptyState();
					LogUtils.debug(TAG, "queryHistoryAsync() end time:"+System.currentTimeMillis());
				}
			});
		}
	}

	/**
	 * Creates a fresh adapter each time it runs and registers this view with HistoryManager;
	 * detach is the matching removal.
	 */
	private void loadHistory() {
		adapter = new HistoryAdapter(getContext(), stateHolder);
		adapter.setItemListener(listener);
		listView.setAdapter(adapter);
		
		LogUtils.debug(TAG, "queryHistoryAsync() begin time:"+System.currentTimeMillis());
		if (mode == MODE_MANAGE) {
			HistoryManager.getInstance().queryAddressVisitedHistoryAsync(QUERY_LIMIT, new HistoryQueryCallback());
		} else {
			HistoryManager.getInstance().queryHistoryAsync(QUERY_LIMIT, new HistoryQueryCallback());
		}
		HistoryManager.getInstance().addListener(this);
	}

	private void confirmDelete(final List<String> urls) {
		final ConfirmDialog dialog = new ConfirmDialog(getContext(), getContext().getString(R.string.tips),
				getContext().getString(R.string.history_clean_content));
		dialog.setNegativeButton(getContext().getString(R.string.cancel),new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getContext().getString(R.string.ok),new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only the URLs collected by deleteSelected are passed, and the list refreshes
				// only when a later query result arrives.
				HistoryManager.getInstance().deleteHistoryByUrls(urls);
			}
		});
		dialog.show();
	}

	/**
	 * Requeries with the same mode and limit as loadHistory but keeps the existing adapter, which
	 * the callback refills.
	 */
	@Override
	public void refresh() {
		if (mode == MODE_MANAGE) {
			HistoryManager.getInstance().queryAddressVisitedHistoryAsync(QUERY_LIMIT, new HistoryQueryCallback());
		} else {
			HistoryManager.getInstance().queryHistoryAsync(QUERY_LIMIT, new HistoryQueryCallback());
		}
	}

	
	/**
	 * isOpen is unboxed, so it must not be null.
	 */
	public void applyNightMode(Boolean isOpen){
		if(isOpen){
			trashView.setAlpha(NightModeManager.dimAlpha);
			backgroundLayout.setBackgroundResource(R.color.night_black_26);
			importBookmarkView.setAlpha(NightModeManager.dimAlpha);
		}else {
			// In day mode an empty MODE_NORMAL list keeps the empty-view background, matching
			// updateEmptyState; every other case is transparent.
			if (adapter != null && adapter.getCount() == 0 && mode == MODE_NORMAL) {
				backgroundLayout.setBackgroundResource(R.color.empty_view_background_color);
			}else {
				backgroundLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			trashView.setAlpha(NightModeManager.fullAlpha);
			importBookmarkView.setAlpha(NightModeManager.fullAlpha);
		}
		// Asks the list to redraw its rows for the new mode.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Undoes the addListener call made in loadHistory; call it when the view is discarded.
	 */
	public void detach() {
		HistoryManager.getInstance().removeListener(this);
	}
}
