/*
 * Reports visibility changes to subclasses through onVisibleChanged only while the fragment has a
 * view. A visibility hint that arrives before the view exists is stored and replayed right after
 * createView returns. Pause and resume report hidden and shown again only while the fragment is
 * both visible and created.
 */
package com.syderex.browser.ui.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 懒加载Fragment：视图创建后，根据用户可见性及生命周期回调onVisibleChanged。
 */
public abstract class LazyFragment extends Fragment {

    /**
     * 当前Fragment是不是对用户可见
     */
    private boolean userVisible = false;
    /**
     * Set after createView returns and cleared in onDestroyView; every callback is gated on it.
     */
    boolean viewCreated = false;
    /**
     * Keeps the first onResume after creation silent, since onCreateView has already reported
     * visibility; only a resume that follows a pause reports it again.
     */
    boolean wasPaused = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(inflater, container);
        viewCreated = true;
        // A hint received before the view existed was stored but not reported, so it is reported
        // once here.
        if (userVisible) {
            onVisibleChanged(true);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Cleared so that a recreated view starts hidden until a new hint arrives.
        userVisible = false;
        wasPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (userVisible && viewCreated) {
            onVisibleChanged(false);
        }
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible && viewCreated && wasPaused) {
            onVisibleChanged(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Repeating the current value is ignored, so subclasses never get two callbacks in a row
        // with the same value.
        if (userVisible == isVisibleToUser) {
            return;
        }
        if (viewCreated) {
            onVisibleChanged(isVisibleToUser);
        }
        userVisible = isVisibleToUser;
    }

    public abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container);

    /**
     * 对用户的可见性变化时回调。
     *
     * @param visible 是用户可见
     */
    public abstract void onVisibleChanged(boolean visible);

}
