/*
 * Bottom sheet, inflated from a ViewStub, for choosing one of two modes passed to setNoImageMode.
 * inflateMenu must run before showMenu and hideMenu do anything; until then menuView is null and
 * both return without effect. Picking an item hides the sheet, passes mode 1 or 2 to the
 * BrowserTabState listener and shows a toast. Tapping the backdrop only hides the sheet.
 */
package com.syderex.browser.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syderex.browser.R;
import com.syderex.browser.callback.BrowserTabState;
import com.syderex.browser.utils.ToastUtils;

public class NoImageTypeMenu implements View.OnClickListener {
    private View menuView;
    private Activity activity;
    private View itemsView;
    private BrowserTabState typeSelectListener;
    private Animation slideInAnim;
    private Animation slideOutAnim;

    public NoImageTypeMenu(Activity activity, BrowserTabState listener) {
        this.activity = activity;
        typeSelectListener = listener;
    }

    /**
     * The sheet stays visible while the slide-out runs and is set GONE only when it ends, so
     * isMenuShowing still returns true during the animation. The cached animation gets a fresh
     * listener on each call, replacing the previous one.
     */
    public void hideMenu() {
        if (menuView != null) {
            if (slideOutAnim == null) {
                slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_out_to_bottom);
            }
            itemsView.startAnimation(slideOutAnim);
            slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Call once: after inflate the stub is replaced in the hierarchy, so a second findViewById for
     * it returns null. The sheet starts GONE.
     */
    public void inflateMenu() {
        ViewStub viewStub = activity.findViewById(R.id.noimg_type_select_layout);
        menuView = viewStub.inflate();
        menuView.setVisibility(View.GONE);
        menuView.findViewById(R.id.item_on_img_smart).setOnClickListener(this);
        menuView.findViewById(R.id.item_on_img_always).setOnClickListener(this);
        menuView.findViewById(R.id.root_no_img_type_view).setOnClickListener(this);
        itemsView = menuView.findViewById(R.id.ll_no_img_items);
        // A listener on the item panel consumes taps on its background, so they don't fall through
        // to the backdrop and close the menu.
        itemsView.setOnClickListener(this);
    }

    public boolean isMenuShowing() {
        // isShown also requires every ancestor to be visible, not only menuView itself.
        if (menuView != null && menuView.isShown()) {
            return true;
        } else {
            return false;
        }
    }

    public void showMenu() {
        if (menuView != null) {
            menuView.setVisibility(View.VISIBLE);
            if (slideInAnim == null) {
                slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_in_from_bottom);
            }
            itemsView.startAnimation(slideInAnim);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_on_img_always:
                hideMenu();
                typeSelectListener.setNoImageMode(1);
                ToastUtils.getInstance().show(R.string.no_img_mode_open);
                break;
            case R.id.item_on_img_smart:
                hideMenu();
                typeSelectListener.setNoImageMode(2);
                ToastUtils.getInstance().show(R.string.no_img_mode_open);
                break;
            case R.id.root_no_img_type_view:
                hideMenu();
                break;
            case R.id.ll_no_img_items:
                break;
        }
    }
}
