/*
 * A mutable field holder filled from the database and read by HistoryAdapter, which groups rows by
 * ts and keeps selection in selected.
 */
package com.syderex.browser.history;

/**
 * One row of history_main. selected is list selection state only and is never stored.
 */
public class HistoryEntry {
    public int id;// 数据ID
    public String url;// url
    public String title;// 标题
    public int src;//来源
    public String ts;// 访问时间 yyyy-MM-dd HH:mm:ss

    public boolean selected = false;// 多选框状态，是否打钩
}
