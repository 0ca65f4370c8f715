/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x, not the real library: BaseQuickAdapter under its
 * obfuscated name, with the obfuscated member names the app calls, each handing on to the plain one.
 */
package com.chad.library.b.a;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.Collection;
import java.util.List;

public abstract class c_2<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public c_2(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public c_2(List<T> data) {
        super(data);
    }

    /** Item click listener. */
    public interface k {
        void a(c_2<?, ?> adapter, View view, int position);
    }

    /** Load-more listener. */
    public interface m {
        void a();
    }

    public void P1(final k listener) {
        setOnItemClickListener(listener == null ? null : (adapter, view, position) -> listener.a(this, view, position));
    }

    public void G1(LoadMoreView loadMoreView) {
        setLoadMoreView(loadMoreView);
    }

    public void V1(RecyclerView recyclerView) {
        bindToRecyclerView(recyclerView);
    }

    public void U1(RecyclerView recyclerView) {
        bindToRecyclerView(recyclerView);
    }

    public void T1(final m listener, RecyclerView recyclerView) {
        setOnLoadMoreListener(listener::a, recyclerView);
    }

    public void u1(boolean enable) {
        setEnableLoadMore(enable);
    }

    public void t1(boolean enable) {
        setEnableLoadMore(enable);
    }

    public void n1(List<T> data) {
        setNewData(data);
    }

    public void m1(List<T> data) {
        setNewData(data);
    }

    public void w(Collection<? extends T> data) {
        addData(data);
    }

    public void R0() {
        loadMoreComplete();
    }

    public void Q0() {
        loadMoreComplete();
    }

    public void U0() {
        loadMoreFail();
    }

    public void T0() {
        loadMoreFail();
    }

    public List<T> b0() {
        return getData();
    }
}
