/*
 * Lays out the home logo tiles in a five-column grid and keeps them in step with the host's
 * settings. setLogos discards every tile and builds new LogoItems, so the root layout, edit
 * delegate and night mode must be set before it is called to reach the new tiles. The delegate and
 * night-mode setters also update tiles already shown.
 */
package com.syderex.browser.homepage.customlogo;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.syderex.browser.callback.ImageContainerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The home logo grid: five tiles a row, one LogoItem per logo, and the "添加" tile last.
 */
public class HomeLogoView extends GridLayout {
    public static final String ADD_NAME = "添加";
    private static final int COLUMNS = 5;

    private FrameLayout rootLayout;
    private ImageContainerListener editLogo;
    private boolean nightMode;
    private boolean logoLongClick;

    public HomeLogoView(Context context) {
        this(context, null);
    }

    public HomeLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(COLUMNS);
    }

    /**
     * Icon edge in pixels: 40dp.
     */
    public static int getIconPxSize() {
        // Uses the system display metrics and rounds to the nearest pixel: at density 2.75, 40 ×
        // 2.75 + 0.5 = 110.5, cast to 110.
        return (int) (40 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public void setRootLayout(FrameLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    public void setIEditLogo(ImageContainerListener editLogo) {
        this.editLogo = editLogo;
        // The cast holds because setLogos is the only place that adds children, and it adds only
        // LogoItems.
        for (int i = 0; i < getChildCount(); i++) {
            ((LogoItem) getChildAt(i)).setEditLogoDelegate(editLogo);
        }
    }

    public void setIsLogoLongClick(boolean logoLongClick) {
        this.logoLongClick = logoLongClick;
    }

    public boolean isLogoLongClick() {
        return logoLongClick;
    }

    /**
     * Rebuilds the tiles from the list, then appends the add tile.
     */
    public void setLogos(List<HomepageItem> logos) {
        removeAllViews();
        // Copied so the add tile can be appended without changing the caller's list.
        List<HomepageItem> items = new ArrayList<>(logos);
        // The add tile has no url and id 0, and it is always the last tile.
        HomepageItem add = new HomepageItem();
        add.name = ADD_NAME;
        add.title = ADD_NAME;
        items.add(add);
        for (HomepageItem item : items) {
            LogoItem logoItem = new LogoItem(getContext());
            logoItem.setContainerViews(rootLayout, this);
            logoItem.setEditLogoDelegate(editLogo);
            logoItem.bindItem(item);
            logoItem.setItemAlpha(nightMode);
            // Weight 1 on the column spec with width 0 lets the five tiles in a row share its
            // width evenly.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            addView(logoItem, params);
        }
    }

    public void setNightMode(boolean night) {
        nightMode = night;
        for (int i = 0; i < getChildCount(); i++) {
            ((LogoItem) getChildAt(i)).setItemAlpha(night);
        }
    }
}
