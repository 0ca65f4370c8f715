/*
 * Panel listing either a classify category or the history or bookmark entries through
 * RecommendView, under a title bar whose back button hides it.
 */
package com.syderex.browser.homepage.customlogo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syderex.browser.R;
import com.syderex.browser.common.ui.CommonTitleBar;

public class NavigateListView extends RelativeLayout implements View.OnClickListener {

    private CommonTitleBar titleBar;
    private RecommendView recommendList;
    private ImageView emptyImage;
    private View importBookmarkLayout;

    private ClassifyInfo category;

    public NavigateListView(Context context) {
        this(context, null);
    }

    public NavigateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }



    public void initView() {
        inflate(getContext(), R.layout.view_navigate_list, this);
        titleBar = findViewById(R.id.navi_list_title_bar);
        titleBar.setOnBackListener(this);
        recommendList = findViewById(R.id.classify_recommend_list);
        importBookmarkLayout = findViewById(R.id.import_bookmark_rl);
        emptyImage = findViewById(R.id.list_empty_view);
        // The import-bookmark layout shows only after RecommendView reports an error and is hidden
        // again when a load completes.
        recommendList.setComplete(new RecommendCallback() {

            @Override
            public void onError() {
                importBookmarkLayout.setVisibility(VISIBLE);
            }

            @Override
            public void complete() {
                importBookmarkLayout.setVisibility(GONE);
            }
        });

        setBackgroundColor(getResources().getColor(R.color.session_line_bg));
    }

    public void setTitleBarEnabled(boolean enabled) {
        titleBar.setState(enabled);
    }

    /**
     * Only history and bookmark modes set a title here; any other state keeps the previous one.
     */
    public void showCategory(int lastState) {
        if (lastState == RecommendView.MODE_HISTORY){
            titleBar.setTitle(getResources().getString(R.string.history));
        }else if(lastState == RecommendView.MODE_BOOKMARK){
            titleBar.setTitle(getResources().getString(R.string.favorite));
        }
        // A true result from switchMode shows the empty image, with the bookmark icon for
        // MODE_BOOKMARK and the history icon for any other mode.
        if (recommendList.switchMode(lastState)) {
            if (lastState == RecommendView.MODE_BOOKMARK){
                emptyImage.setImageResource(R.drawable.empty_icon_bookmark);
            }else {
                emptyImage.setImageResource(R.drawable.empty_icon_history);
            }
            emptyImage.setVisibility(VISIBLE);
        } else {
            emptyImage.setVisibility(GONE);
        }
    }

    public void setCategory(ClassifyInfo classifyInfo) {
        // The empty image from showCategory is hidden first; the title falls back to an empty
        // string for a null category or a blank name.
        emptyImage.setVisibility(GONE);
        category = classifyInfo;
        if (classifyInfo!= null) {
            if (!TextUtils.isEmpty(classifyInfo.name)) {
                titleBar.setTitle(classifyInfo.name);
            } else {
                titleBar.setTitle("");
            }
        }else {
            titleBar.setTitle("");
        }
       // loadClassify is called even when the category is null.
       recommendList.loadClassify(category);
    }

    @Override
    public void onClick(View view) {
        // Only the back button acts; the panel is hidden, not removed, so it can be shown again.
        if (view.getId() == R.id.common_img_back) {
            setVisibility(GONE);
        }
    }
}
