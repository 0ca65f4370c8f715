/*
 * Builds one search-history row from the shared list-row layout: a default icon and the entry's
 * text, with the summary hidden. bind shows an entry and applies the current night mode. A tap
 * passes the shown text to the SearchClickListener, if one is set.
 */
package com.syderex.business.search.view;

import app.search.core.base.SearchClickListener;
import app.search.history.data.SearchHistoryEntry;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.utils.DensityUtils;
import com.syderex.browser.utils.NightModeManager;

public class HistorySearchItem extends LinearLayout implements View.OnClickListener {

	private TextView titleView;
	private ImageView iconView;
	private static final int PADDING_TOP = 13;
	private static final int PADDING_BOTTOM = 13;
	private static final int PADDING_LEFT = 16;
	private static final int PADDING_RIGHT = 16;

	private SearchClickListener clickListener;

	private SearchHistoryEntry entry;

	public HistorySearchItem(Context context) {
		this(context, null);
	}

	public HistorySearchItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * The layout is inflated into this view itself, so the lookups below find its children.
	 * Padding values are in dp, and the bottom gets one extra pixel.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.common_list_row1, this);

		titleView = findViewById(R.id.common_tv_title);
		iconView = findViewById(R.id.common_img_icon);
		View summaryView = findViewById(R.id.common_tv_summary);
		summaryView.setVisibility(GONE);

		int paddingTop = DensityUtils.dpToPx(getContext(), PADDING_TOP);
		int paddingBottom = DensityUtils.dpToPx(getContext(), PADDING_BOTTOM) + 1;
		int paddingLeft = DensityUtils.dpToPx(getContext(), PADDING_LEFT);
		int paddingRight = DensityUtils.dpToPx(getContext(), PADDING_RIGHT);
		LinearLayout rootLayout = findViewById(R.id.common_ll_root);
		rootLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		setOnClickListener(this);
	}

	/**
	 * entry must be non-null because entry.content is read directly.
	 */
	public void bind(SearchHistoryEntry entry) {
		this.entry = entry;

		titleView.setText(entry.content);

		Drawable iconDrawable = getResources().getDrawable(R.drawable.icon_default);
		iconView.setImageDrawable(iconDrawable);

		// applyNightMode, called next, sets this root background again for the current mode.
		findViewById(R.id.common_ll_root).setBackgroundResource(R.drawable.search_history_row);
		applyNightMode(ConfigManager.getInstance().isNightMode());
		// applyNightMode sets no text colour, so this gray holds in both modes.
		titleView.setTextColor(getResources().getColor(R.color.gray));
	}

	public void setClickListener(SearchClickListener clickListener) {
		this.clickListener = clickListener;
	}


	/**
	 * A null Boolean throws when unboxed. Night mode lowers the icon and title alpha by different
	 * amounts, and day mode restores full alpha.
	 */
	public void applyNightMode(final Boolean nightMode) {
		if (nightMode) {
			iconView.setAlpha(NightModeManager.dimAlpha);
			titleView.setAlpha(NightModeManager.softAlpha);
			findViewById(R.id.common_ll_root).setBackgroundResource(R.drawable.common_list_row1_nightmode);
		} else {
			titleView.setAlpha(NightModeManager.fullAlpha);
			iconView.setAlpha(NightModeManager.fullAlpha);
			findViewById(R.id.common_ll_root).setBackgroundResource(R.drawable.common_list_row1);
		}
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			// Sends the displayed title, which is the last bound entry's content.
			clickListener.onClick(titleView.getText().toString());
		}
	}
}
