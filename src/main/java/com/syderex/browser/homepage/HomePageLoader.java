/*
 * Hides the loading indicator in the given root view, then sets up the navigation tab view. It
 * inflates the view's layout before binding its groups, because setupGroups looks up views that
 * the inflation adds.
 */
package com.syderex.browser.homepage;

import android.view.View;

import com.syderex.browser.R;

public class HomePageLoader {

    private View root;
    private View loadingView;

    NavigateTabView navigateTabView;

    public HomePageLoader(View view) {
        root = view;
    }

    public void load() {
        loadingView = root.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        navigateTabView = root.findViewById(R.id.navigate_tabview);
        navigateTabView.inflateLayout();
        navigateTabView.setupGroups();
    }
}
