/*
 * Stand-in for the AnyThink (Taku) native ad SDK, not the real SDK: the views of a self-rendered ad
 * that NativeAd.prepare() makes clickable.
 */
package com.anythink.nativead.api;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareInfo {
    View parentView;
    View titleView;
    View descView;
    View mainImageView;
    List<View> clickViewList = new ArrayList<>();
    FrameLayout.LayoutParams choiceViewLayoutParams;

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public void setDescView(View descView) {
        this.descView = descView;
    }

    public void setMainImageView(View mainImageView) {
        this.mainImageView = mainImageView;
    }

    public void setClickViewList(List<View> clickViewList) {
        this.clickViewList = clickViewList;
    }

    public void setChoiceViewLayoutParams(FrameLayout.LayoutParams params) {
        this.choiceViewLayoutParams = params;
    }
}
