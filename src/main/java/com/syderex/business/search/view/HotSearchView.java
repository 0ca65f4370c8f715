/*
 * Shows a list of suggestion strings fetched from SearchEngineManager. setup must run first. It
 * inflates the layout, keeps the click listener and finds the list and background, then builds the
 * adapter, requests suggestions and registers as a FinishListener. Each later onFinish requests
 * them again, and every answer reaches HotWordsCallback, which replaces the adapter data on the
 * main thread.
 */
package com.syderex.business.search.view;

import app.search.core.base.SearchClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syderex.browser.R;
import com.syderex.browser.callback.FinishListener;
import com.syderex.browser.search.SearchEngineManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.ClickUtils;
import com.syderex.business.search.adapter.HotSearchAdapter;

import java.util.List;

public class HotSearchView extends LinearLayout implements FinishListener, View.OnClickListener {

	private static final int QUERY_LIMIT = 2000;
	private ListView listView;
	private HotSearchAdapter adapter;
	private SearchClickListener clickListener;
	private RelativeLayout backgroundLayout;
	private final int PADDING_TOP = 30;
	private final int PADDING_BOTTOM = 30;
	private final int ITEM_HEIGHT = 50;
	private final int ITEM_TEXT_SIZE = 16;
	private final int ITEM_ICON_SIZE = 15;

	public HotSearchView(Context context) {
		super(context);
	}

	public HotSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Results may arrive off the main thread, so the adapter update is posted there.
	 */
	private class HotWordsCallback implements lib.sdk.core.query.HotQueryCallback {

		@Override
		public void notifyQueryResult(final List<String> strings) {
			ThreadManager.postToMainThread(new Runnable() {
				@Override
				public void run() {
					adapter.updateData(strings);
				}
			});
		}
	}

	private void initAdapter() {
		adapter = new HotSearchAdapter(getContext());
		adapter.setItemListener(clickListener);
		listView.setAdapter(adapter);
		listView.setDividerHeight(1);
		SearchEngineManager.getInstance().querySuggestions(new HotWordsCallback());
		// Registers this view with the singleton manager, which then calls onFinish() on it until
		// onDetach() removes it.
		SearchEngineManager.getInstance().addListener(this);
	}

	private void findViews() {
		listView = findViewById(R.id.list);
		backgroundLayout = findViewById(R.id.search_history_bg);
	}

	@Override
	public void onFinish() {
		// A fresh callback is made for each request, so whichever answer is posted last is what
		// the list shows.
		SearchEngineManager.getInstance().querySuggestions(new HotWordsCallback());
	}

	/**
	 * The owner must call this to end the registration made in initAdapter; nothing in this view
	 * calls it.
	 */
	public void onDetach() {
		SearchEngineManager.getInstance().removeListener(this);
	}

	public void setup(SearchClickListener clickListener) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_search_hot, this);

		// Stored before initAdapter, which passes it to the adapter.
		this.clickListener = clickListener;
		findViews();
		initAdapter();
	}

	/**
	 * Needs setup first. notifyDataSetChanged makes the list rebuild its rows so they pick up the
	 * new mode.
	 */
	public void applyTheme(boolean nightMode) {
		adapter.notifyDataSetChanged();
		if (nightMode){
			backgroundLayout.setBackgroundResource(R.color.night_black_26);
			listView.setBackgroundResource(R.color.night_black_26);
		} else {
			backgroundLayout.setBackgroundResource(R.color.white);
			listView.setBackgroundResource(R.color.white);
		}
	}

	@Override
	public void onClick(View v) {
		if(ClickUtils.isFastClick()){
			return;
		}
	}
}
