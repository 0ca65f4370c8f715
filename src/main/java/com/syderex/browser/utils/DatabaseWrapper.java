/*
 * Forwards queries, updates and transaction calls to the writable database of an SQLiteOpenHelper.
 * Each call asks the helper again, and the helper keeps the database it opened; close hands
 * closing back to the helper.
 */
package com.syderex.browser.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Thin proxy over the writable database of one SQLiteOpenHelper, opened on first use.
 */
public class DatabaseWrapper {
    private final SQLiteOpenHelper helper;

    public DatabaseWrapper(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor rawQuery(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    public void execSQL(String sql) {
        db().execSQL(sql);
    }

    public int delete(String table, String where, String[] args) {
        return db().delete(table, where, args);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return db().update(table, values, where, args);
    }

    /**
     * Transactions follow the usual order: beginTransaction, the work, setTransactionSuccessful,
     * then endTransaction in a finally block; ending without the success call rolls the work back.
     */
    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    public void close() {
        helper.close();
    }
}
