/*
 * Shows one history entry as a list row with a title, display URL, favicon and selection checkbox.
 * bind attaches the entry and restyles the row, and checkbox changes write entry.selected and
 * notify the item listener. A gesture detector records the x of each touch-down in the static
 * HistoryView.touchX, which showActionMenu later uses to place its popup. A tap either opens the
 * URL through the listener or, in select mode, toggles the checkbox.
 */
package com.syderex.browser.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.callback.EditStateListener;
import com.syderex.browser.common.ui.CommonCheckBox;
import com.syderex.browser.common.ui.listener.CheckChangeListener;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.NightModeManager;
import com.syderex.browser.utils.UrlUtils;
import com.syderex.browser.view.HistoryPopupMenu;

/**
 * 历史记录中每一项收藏夹/历史记录
 *
 */
public class HistoryItem extends LinearLayout implements View.OnTouchListener{

	public HistoryItem(Context context) {
		this(context, null);
	}

	GestureDetector gestureDetector;

	public HistoryItem(final Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				HistoryView.touchX = (int) e.getX();
				// SimpleOnGestureListener.onDown returns false, so the touch is not consumed and
				// the list still receives clicks and long clicks.
				return super.onDown(e);
			}
		});
		setOnTouchListener(this);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.history_list_row, this);
		titleView = (TextView) findViewById(R.id.common_tv_title);
		summaryView = (TextView) findViewById(R.id.common_tv_summary);
		iconView = (ImageView) findViewById(R.id.common_img_icon);

		checkBox = (CommonCheckBox) findViewById(R.id.common_check);
		checkBox.setOnCheckedChangedListener(new CheckChangeListener() {
			@Override
			public void onCheckChanged(View view, boolean isChecked) {
				// Both item and itemListener are dereferenced here, so bind and setItemListener
				// must run before the checkbox can change.
				item.selected = isChecked;
				itemListener.onCheckedChange();
			}
		});
	}

	private TextView summaryView;

	private TextView titleView;

	private ImageView iconView;

	private HistoryEntry item;

	private HistoryItemListener itemListener;

	/**
	 * 编辑管理菜单提供的回调
	 */
	private EditStateListener menuHost;

	private CommonCheckBox checkBox;

	public void bind(HistoryEntry item) {
		this.item = item;
		summaryView.setText(UrlUtils.getDisplayUrl(item.url));
		titleView.setText(this.item.title);
		// The favicon path is <filesDir>/icon/<UrlUtils.toFileName(url)>; when no bitmap can be
		// read there, the default icon is shown.
		Bitmap iconBmp = FileUtils.readBitmap(String.format("%s/%s/%s", getContext().getFilesDir().toString(), "icon", UrlUtils.toFileName(this.item.url)));
		if (iconBmp != null) {
			iconView.setImageBitmap(iconBmp);
		} else {
			iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
		}

		//顺便设置皮肤
		checkBox.setChecked(this.item.selected);
		// Background, colors and both alpha branches are set on every bind, so a row that is bound
		// again never keeps styling from its previous entry or mode.
		findViewById(R.id.common_ll_root).setBackgroundResource(R.drawable.common_list_row1);
		titleView.setTextColor(getResources().getColor(R.color.common_font_color_selector_2));
		summaryView.setTextColor(getResources().getColor(R.color.common_font_color_10));
		//设置夜间模式的透明度
		if(ConfigManager.getInstance().isNightMode()){
			iconView.setAlpha(NightModeManager.dimAlpha);
			summaryView.setAlpha(NightModeManager.dimAlpha);
		}else {
			iconView.setAlpha(NightModeManager.fullAlpha);
			summaryView.setAlpha(NightModeManager.fullAlpha);
		}
	}

	public void setItemListener(HistoryItemListener listener, EditStateListener menuHost) {
		this.itemListener = listener;
		this.menuHost = menuHost;
	}

	/**
	 * 是否处于编辑模式
	 */
	private boolean selectMode = false;

	public void onItemTap() {
		// Outside select mode, a tap with no listener set does nothing.
		if (!selectMode) {
			if (itemListener != null) {
				itemListener.onClick(item.url);
			}
			return;
		}
		boolean currentSelect = checkBox.isChecked();
		checkBox.setChecked(!currentSelect);
	}


	/**
	 * Returns false, leaving the long press unhandled, while selecting or when no edit-menu host
	 * was given; otherwise the popup anchors at the last recorded touchX.
	 */
	public boolean showActionMenu(HistoryItem view, HistoryEntry entry) {
		//目前编辑模式不支持触发长按
		if (selectMode || menuHost == null) {
			return false;
		}
		HistoryPopupMenu menu = new HistoryPopupMenu(getContext(), entry, view);
		menu.showBelowAnchor(HistoryView.touchX);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
