/*
 * A bottom-sheet overlay for one bound item: it slides a menu in and out over a dimmed background
 * and sends taps on its buttons to that item, to BookmarkManager, to the bookmark edit screen and
 * to StatisticsHelper. bind() must run first, because it inflates the layout and looks up every
 * child that showMenu(), hideMenu() and onClick() later use. The overlay becomes visible as the
 * show animations start. It turns GONE only when the background fade-out ends, so each button
 * branch calls hideMenu() and then does its own work while the menu is still leaving.
 */
package com.syderex.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.bookmark.BookmarkInfo;
import com.syderex.browser.bookmark.BookmarkManager;
import com.syderex.browser.bookmark.EditBookmarkActivity;
import com.syderex.browser.callback.BrowserBridge;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.utils.SysUtils;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class AddFavMenuView extends RelativeLayout implements View.OnClickListener {
    /**
     * Set only by bind(), so it tells callers whether the child views below exist yet.
     */
    private boolean initialized = false;

    private View menuView;
    private View backgroundView;
    private TextView favButton;
    private TextView logoButton;
    private TextView titleView;
    private TextView shortcutButton;
    private View editButton;

    /**
     * Supplies the title and url and receives the add actions. bind() calls getTitle() on it at
     * once, so a null item fails there, although onClick() still checks for null.
     */
    private BrowserBridge favItem;

    public AddFavMenuView(Context context) {
        this(context, null);
    }

    public AddFavMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates view_addfav into this layout on each call and registers this view as the click
     * listener for all four buttons and the background.
     */
    public void bind(BrowserBridge favItem) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_addfav, this);
        initialized = true;
        this.favItem = favItem;

        menuView = findViewById(R.id.addfav_menu);
        backgroundView = findViewById(R.id.addfav_menu_background);
        favButton = findViewById(R.id.btn_add_fav);
        logoButton = findViewById(R.id.btn_add_logo);
        shortcutButton = findViewById(R.id.btn_add_shortcut);
        titleView = findViewById(R.id.addfav_title);
        editButton = findViewById(R.id.btn_edit);

        // The first title is the item's raw title with no fallback; refreshTitle() adds the
        // fallbacks.
        titleView.setText(this.favItem.getTitle());

        favButton.setOnClickListener(this);
        logoButton.setOnClickListener(this);
        shortcutButton.setOnClickListener(this);

        backgroundView.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    /**
     * Does nothing before bind(). It picks the name in order: the item's title; if that is empty
     * and the url is not, the name of the stored bookmark for that url; if still empty, the url
     * itself. For example, an empty title with url u shows the bookmark's name when one is stored
     * with a name, and u otherwise.
     */
    public void refreshTitle() {
        if(titleView != null && favItem != null) {
            String url = favItem.getUrl();
            String name = favItem.getTitle();
            if(TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
                BookmarkInfo b = BookmarkManager.getInstance().queryBookmarkInfoByUrl(url);
                if(b != null && !TextUtils.isEmpty(b.name)) {
                    name = b.name;
                }
            }
            if(TextUtils.isEmpty(name)) {
                name = url;
            }
            titleView.setText(name);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void showMenu() {

        // 加载出抽屉的动画
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_in_from_bottom);
        menuView.startAnimation(animation);
        Animation bgAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_menu_in);
        backgroundView.startAnimation(bgAnimation);
        // Visibility changes last; the animations are already attached to the children and play
        // once the overlay is shown.
        setVisibility(View.VISIBLE);
    }

    /**
     * The whole overlay stays VISIBLE while both children animate out, so it keeps taking taps
     * until the background fade ends.
     */
    public void hideMenu() {
        // 移除动画
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.menu_slide_out_to_bottom);
        menuView.startAnimation(animation);
        Animation bgAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_menu_out);
        backgroundView.startAnimation(bgAnimation);
        bgAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }
        });
    }

    @Override

    public void onClick(View v) {
        // A tap on the dimmed area only dismisses the menu.
        if (v.equals(backgroundView)) {
            hideMenu();
        } else if (v.equals(favButton)) {
            BookmarkManager.goFavPage();
            hideMenu();
            if (favItem != null) {
                favItem.addBookmark();
            }
            Map<String, String> params = new HashMap<>();
            params.put("add_position", "position_fav");
            // All three add actions log the same event name and differ only in the add_position
            // value.
            StatisticsHelper.onEventWithParams("a24", params);
        } else if (v.equals(shortcutButton)) {
            // 加载桌面快捷方式
            hideMenu();
            // The event is logged before the device check, so it is recorded even when only the
            // failure toast appears.
            Map<String, String> params = new HashMap<>();
            params.put("add_position", "Bookmarks_desktop_Addto");
            StatisticsHelper.onEventWithParams("a24", params);
            // On this one device model only a failure toast is shown and addShortcut() is skipped.
            // On every other model the success toast is shown before addShortcut() runs, whatever
            // addShortcut() does.
            if (SysUtils.getDeviceModel().equals("ZTE N918St")) {
                Toast.makeText(ForEverApp.getAppContext(), R.string.add_shortcut_failed, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(ForEverApp.getAppContext(), R.string.add_shortcut_successful, Toast.LENGTH_SHORT).show();
                if (favItem != null) {
                    favItem.addShortcut(getContext());
                }
            }

        } else if (v.equals(logoButton)) {
            hideMenu();
            // Unlike the favourite and shortcut branches, this one logs its event only when an
            // item is bound.
            if (favItem != null) {
                favItem.addLogo();
                Map<String, String> params = new HashMap<>();
                params.put("add_position", "Bookmarks_icon_Addto");
                StatisticsHelper.onEventWithParams("a24", params);
            }
        } else if (v.equals(editButton)) {
            hideMenu();
            // Name and url come from the current tab through TabViewManager, not from the bound
            // item.
            Intent intent = new Intent(getContext(), EditBookmarkActivity.class);
            intent.putExtra("name", TabViewManager.getInstance().getCurrentTitle());
            intent.putExtra("url", TabViewManager.getInstance().getCurrentUrl());
            // The cast on the next line requires this view's context to be an Activity, or it
            // throws ClassCastException after the screen has been started.
            getContext().startActivity(intent);
            ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            StatisticsHelper.onEvent("a21");
        }
    }


}
