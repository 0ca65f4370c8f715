/*
 * Shows a row of URL shortcut keys under one touch view that receives every touch. A tap that
 * stays within a 20 dp slop clicks the key under the finger, and onClick passes that key's text to
 * the KeywordInsertListener. A horizontal move of more than SWIPE_DISTANCE pixels instead writes a
 * new toolbar position to ConfigManager. The MenuController holds the position state over the
 * left, middle and right layouts. As a ConfigManager listener, this view follows TOOLBAR_POS
 * changes until it leaves the window.
 */
package com.syderex.business.search.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.callback.MenuController;
import com.syderex.browser.callback.QuickInputController;
import com.syderex.browser.callback.SettingsListener;
import com.syderex.browser.constants.BrowserConstants;
import com.syderex.browser.impl.BigScreenPanelController;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.utils.DensityUtils;

public class QuickInputView extends RelativeLayout implements QuickInputController, View.OnClickListener, SettingsListener, View.OnTouchListener {

	private static final int TOUCH_SLOP_DP = 20;
	/**
	 * In pixels, not dp, and measured from the touch-down x.
	 */
	private static final int SWIPE_DISTANCE = 100;

	public interface KeywordInsertListener {

		public void insertKeyword(String string);

	}

	private KeywordInsertListener listener;

	public QuickInputView(Context context) {
		this(context, null);
	}

	private boolean swiping;

	/**
	 * pressedView is the key shown pressed since the last touch-down; touchView is the view that
	 * receives every touch.
	 */
	private View leftLayout, middleLayout, rightLayout, touchView, pressedView;

	// returns the key under the given x position of the touch view
	private View findKeyAt(float x) {
		View view = null;
		// x is in touchView coordinates, and each key's getX is relative to its parent, so
		// leftLayout's width is added. With leftLayout 200 px wide and comView at x 120 and 80
		// wide, an x between 320 and 400 hits .com. Bounds are exclusive, so an edge or a gap
		// returns null.
		if (x > leftLayout.getWidth() + wwwView.getX() && x < leftLayout.getWidth() + wwwView.getX() + wwwView.getWidth()) {
			view = wwwView;
		} else if (x > leftLayout.getWidth() + dotView.getX() && x < leftLayout.getWidth() + dotView.getX() + dotView.getWidth()) {
			view = dotView;
		} else if (x > leftLayout.getWidth() + comView.getX() && x < leftLayout.getWidth() + comView.getX() + comView.getWidth()) {
			view = comView;
		} else if (x > leftLayout.getWidth() + cnView.getX() && x < leftLayout.getWidth() + cnView.getX() + cnView.getWidth()) {
			view = cnView;
		} else if (x > leftLayout.getWidth() + slashView.getX() && x < leftLayout.getWidth() + slashView.getX() + slashView.getWidth()) {
			view = slashView;
		}
		return view;
	}

	/**
	 * touchActive is true while the gesture can still end as a tap. downX and downY are the last
	 * reference point, and startX is the fixed touch-down x used for swipes.
	 */
	private boolean touchActive = false;
	private float downX, downY, startX;

	/**
	 * Its state mirrors the saved toolbar position; the swipe rules below read states 0, 1 and 2.
	 */
	private MenuController stateProvider = new BigScreenPanelController();

	private void onTouchDown(MotionEvent event) {
		downX = event.getX();
		downY = event.getY();
		swiping = true;
		startX = downX;
		touchActive = true;
		pressedView = findKeyAt(startX);
		if (pressedView != null && pressedView.isEnabled()) {
			pressedView.setPressed(true);
		}

	}

	private boolean onTouchMove(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Slop is checked on both axes. Once it is broken, touchActive stays false for the rest of
		// the gesture, so later moves skip this return.
		if (touchActive && Math.abs(downX - x) < DensityUtils.dpToPx(getContext(), TOUCH_SLOP_DP) && Math.abs(downY - y) < DensityUtils.dpToPx(getContext(), TOUCH_SLOP_DP)) {
			touchActive = true;
			return true;
		}
		touchActive = false;
		if (pressedView != null && pressedView.isEnabled()) {
			pressedView.setPressed(false);
		}
		downX = x;
		downY = y;

		// a horizontal swipe moves the toolbar to another position
		if (swiping) {
			// A right swipe moves state 0 to 2 and state 1 back to 0. A left swipe moves 0 to 1
			// and 2 back to 0. Clearing swiping allows one change per gesture, and a right swipe
			// in state 2 or a left swipe in state 1 changes nothing.
			if (event.getX() > startX + SWIPE_DISTANCE) {
				if (stateProvider.getState() == 0) {
					ConfigManager.getInstance().setToolbarPosition(2);
					swiping = false;
					return true;
				} else if (stateProvider.getState() == 1) {
					ConfigManager.getInstance().setToolbarPosition(0);
					swiping = false;
					return true;
				}
			} else if (event.getX() < startX - SWIPE_DISTANCE) {
				if (stateProvider.getState() == 0) {
					ConfigManager.getInstance().setToolbarPosition(1);
					swiping = false;
					return true;
				} else if (stateProvider.getState() == 2) {
					ConfigManager.getInstance().setToolbarPosition(0);
					swiping = false;
					return true;
				}
			}
		}
		return false;
	}

	private boolean onTouchUp(MotionEvent event) {

		// Only a gesture still within slop clicks. The key is found at the lift point, which may
		// differ from the pressed key by up to the slop, and a swipe returns false.
		if (touchActive) {
			View view = findKeyAt(event.getX());
			if (view != null && view.isEnabled()) {
				view.performClick();
				touchActive = false;
			}
			if (pressedView != null && pressedView.isEnabled()) {
				pressedView.setPressed(false);
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Order matters: the views must be found before the controller attaches them, and the state is
	 * set before the listeners start reacting.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_quick_input, this);
		findViews();
		initKeyboardState();
		bindListeners();
	}

	private Activity activity;

	/**
	 * Reads the saved position and applies it to the controller over the three layouts.
	 */
	private void initKeyboardState() {
		int state = ConfigManager.getInstance().getToolbarPosition();
		stateProvider.attachViews(activity, leftLayout, middleLayout, rightLayout);
		stateProvider.setState(state);
	}

	private void bindListeners() {
		wwwView.setOnClickListener(this);
		dotView.setOnClickListener(this);
		comView.setOnClickListener(this);
		cnView.setOnClickListener(this);
		slashView.setOnClickListener(this);
		ConfigManager.getInstance().addListener(this);
		touchView.setOnTouchListener(this);
	}

	private TextView wwwView, dotView, comView, cnView, slashView;

	private void findViews() {
		leftLayout = findViewById(R.id.left_layout);
		middleLayout = findViewById(R.id.middle_layout);
		rightLayout = findViewById(R.id.right_layout);
		wwwView = findViewById(R.id.www);
		dotView = findViewById(R.id.dot);
		comView = findViewById(R.id.com);
		cnView = findViewById(R.id.cn);
		slashView = findViewById(R.id.slash);
		touchView = findViewById(R.id.touch_view);
	}

	@Override
	public void hide() {
		stateProvider.show();
	}

	@Override
	public void setSuggestionListener(KeywordInsertListener keywordInsertListener) {
		listener = keywordInsertListener;
	}

	@Override
	public void onStringSetting(String key, String value) {
	}

	@Override
	public void onBooleanSetting(String key, boolean value) {

	}

	@Override
	public void onIntSetting(String key, int value) {
		// Only TOOLBAR_POS changes move the controller; other int settings are ignored.
		if (key.equals(BrowserConstants.TOOLBAR_POS)) {
			stateProvider.setState(value);
		}
	}

	@Override
	public void clear() {
		// Cancels any running animation, then makes the view visible and fades it in over 500 ms
		// after a 150 ms delay.
		clearAnimation();
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(500);
		animation.setStartOffset(150);

		setVisibility(View.VISIBLE);
		startAnimation(animation);
	}

	@Override
	public int getTopMargin() {
		// The cast needs the parent to supply RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		return layoutParams.topMargin;
	}

	@Override
	public void onClick(View v) {
		// An unknown id leaves this null, and then nothing is sent.
		String currentKeyword = null;
		switch (v.getId()) {
			case R.id.www:
				currentKeyword = "www.";
				break;
			case R.id.dot:
				currentKeyword = ".";
				break;
			case R.id.com:
				currentKeyword = ".com";
				break;
			case R.id.cn:
				currentKeyword = ".cn";
				break;
			case R.id.slash:
				currentKeyword = "/";
				break;
		}
		if (listener != null && currentKeyword != null) {
			listener.insertKeyword(currentKeyword);
		}
	}

	public QuickInputView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// The context must be an Activity. activity is set before initView because
		// initKeyboardState passes it to the controller.
		activity = (Activity) context;
		initView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down is always consumed, so the later move and up events come to this listener.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				return true;
			case MotionEvent.ACTION_UP:
				return onTouchUp(event);
			case MotionEvent.ACTION_MOVE:
				return onTouchMove(event);
			case MotionEvent.ACTION_CANCEL:
				if (pressedView != null) {
					pressedView.setPressed(false);
				}
				return false;
		}
		return false;
	}

	/**
	 * Colours the five separator lines and the five keys for the given mode.
	 */
	public void applyNightMode(boolean nightMode) {
		if (nightMode) {
			findViewById(R.id.qi_line1).setBackgroundResource(R.color.night_black_25);
			findViewById(R.id.qi_line2).setBackgroundResource(R.color.night_black_25);
			findViewById(R.id.qi_line3).setBackgroundResource(R.color.night_black_25);
			findViewById(R.id.qi_line4).setBackgroundResource(R.color.night_black_25);
			findViewById(R.id.qi_line5).setBackgroundResource(R.color.night_black_25);
			wwwView.setBackgroundResource(R.drawable.keyboard_bg_selector_nightmode);
			dotView.setBackgroundResource(R.drawable.keyboard_bg_selector_nightmode);
			comView.setBackgroundResource(R.drawable.keyboard_bg_selector_nightmode);
			slashView.setBackgroundResource(R.drawable.keyboard_bg_selector_nightmode);
			cnView.setBackgroundResource(R.drawable.keyboard_bg_selector_nightmode);
		} else {
			findViewById(R.id.qi_line1).setBackgroundResource(R.color.common_grey_color2);
			findViewById(R.id.qi_line2).setBackgroundResource(R.color.common_grey_color2);
			findViewById(R.id.qi_line3).setBackgroundResource(R.color.common_grey_color2);
			findViewById(R.id.qi_line4).setBackgroundResource(R.color.common_grey_color2);
			findViewById(R.id.qi_line5).setBackgroundResource(R.color.common_grey_color2);
			wwwView.setBackgroundResource(R.drawable.keyboard_bg_selector);
			dotView.setBackgroundResource(R.drawable.keyboard_bg_selector);
			comView.setBackgroundResource(R.drawable.keyboard_bg_selector);
			slashView.setBackgroundResource(R.drawable.keyboard_bg_selector);
			cnView.setBackgroundResource(R.drawable.keyboard_bg_selector);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The view leaves with its activity's window; the settings manager must not keep it.
		ConfigManager.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void setTopMargin(int topMargin) {
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		layoutParams.topMargin = topMargin;
		// Setting the params again makes the new margin take effect.
		setLayoutParams(layoutParams);
	}
}
