/*
 * Shows the user's saved searches in a list, with a trash button that clears them after a confirm
 * dialog. setup must run first. It inflates the layout, keeps the click listener and finds the
 * views, then builds the adapter, asks HistoryManager for up to QUERY_LIMIT entries and registers
 * as its RefreshListener, whose refresh() queries again. Every answer reaches
 * HistoryQueryCallback, which updates the list on the main thread. unregisterListener ends the
 * registration.
 */
package com.syderex.business.search.view;

import app.search.core.base.SearchClickListener;
import app.search.history.data.SearchHistoryEntry;
import app.search.history.data.SearchQueryCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.history.RefreshListener;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.ClickUtils;
import com.syderex.browser.utils.NightModeManager;
import com.syderex.business.search.adapter.HistorySearchAdapter;

import java.util.List;

public class HistorySearchView extends LinearLayout implements RefreshListener, View.OnClickListener {

	private ListView listView;
	private View trashView;
	/**
	 * Most entries requested in each history query.
	 */
	private static final int QUERY_LIMIT = 2000;
	private SearchClickListener clickListener;
	private HistorySearchAdapter adapter;
	private TextView emptyTitleView;
	private RelativeLayout backgroundLayout;

	public HistorySearchView(Context context) {
		super(context);
	}

	public HistorySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Results may arrive off the main thread, so the adapter and views are changed in a posted
	 * Runnable. An empty result hides the trash button and switches the header to the no-record
	 * string.
	 */
	private class HistoryQueryCallback implements SearchQueryCallback {

		@Override
		public void notifyQueryResult(final List<SearchHistoryEntry> entries) {
			ThreadManager.postToMainThread(new Runnable() {
				@Override
				public void run() {
					adapter.updateData(entries);
					if (adapter.getCount() == 0) {
						trashView.setVisibility(GONE);
						emptyTitleView.setText(getResources().getString(R.string.no_history_search_record));
					} else {
						trashView.setVisibility(VISIBLE);
						emptyTitleView.setText(getResources().getString(R.string.history_search_record));
					}
				}
			});
		}
	}

	private void initAdapter() {
		adapter = new HistorySearchAdapter(getContext());
		adapter.setItemListener(clickListener);
		listView.setAdapter(adapter);
		listView.setDividerHeight(1);
		// A new callback is made for each query, and each answer replaces the adapter data.
		HistoryManager.getInstance().querySearchHistory(QUERY_LIMIT, new HistoryQueryCallback());
		HistoryManager.getInstance().addListener(this);
	}

	private void findViews() {
		listView = findViewById(R.id.list);
		trashView = findViewById(R.id.trash);
		emptyTitleView = findViewById(R.id.title);
		trashView.setOnClickListener(this);
		backgroundLayout = findViewById(R.id.search_history_bg);
	}

	/**
	 * Only the positive button clears history; both buttons dismiss the dialog first.
	 */
	private void showClearDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(getContext(),
		        getContext().getString(R.string.tips),
		        getContext().getString(R.string.history_clean_searched));
		dialog.setNegativeButton(getContext().getString(R.string.cancel),
		        new OnClickListener() {
			        @Override
			        public void onClick(View v) {
				        dialog.dismiss();
			        }
		        });
		dialog.setPositiveButton(getContext().getString(R.string.ok),
		        new OnClickListener() {
			        @Override
			        public void onClick(View v) {
				        dialog.dismiss();
				        HistoryManager.getInstance().clearSearchHistory();
			        }
		        });
		dialog.show();
	}

	@Override
	public void refresh() {
		HistoryManager.getInstance().querySearchHistory(QUERY_LIMIT, new HistoryQueryCallback());
	}

	public void unregisterListener() {
		HistoryManager.getInstance().removeListener(this);
	}

	public void setup(SearchClickListener clickListener) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_search_history, this);

		// Stored before initAdapter, which hands it to the adapter.
		this.clickListener = clickListener;
		findViews();
		initAdapter();
	}

	/**
	 * Needs setup first. notifyDataSetChanged makes the list ask the adapter for its rows again,
	 * so they redraw in the new mode.
	 */
	public void applyTheme(boolean nightMode) {
		adapter.notifyDataSetChanged();
		if (nightMode){
			trashView.setAlpha(NightModeManager.dimAlpha);
			backgroundLayout.setBackgroundResource(R.color.night_black_26);
			listView.setBackgroundResource(R.color.night_black_26);
		} else {
			trashView.setAlpha(NightModeManager.fullAlpha);
			backgroundLayout.setBackgroundResource(R.color.white);
			listView.setBackgroundResource(R.color.white);
		}
	}

	@Override
	public void onClick(View v) {
		// A click that ClickUtils.isFastClick flags is dropped before the trash check.
		if(ClickUtils.isFastClick()){
			return;
		}
		if(v.getId() == R.id.trash) {
			showClearDialog();
		}
	}
}
