/*
 * Wraps one open SQLiteDatabase and passes each call straight to it, returning its results
 * unchanged. EventBasedContentProvider and GameDatabaseHelper build a new holder around the
 * helper's writable database on each call, so a holder carries nothing but that reference.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds an open SQLiteDatabase and hands the providers' calls on to it.
 */
public class SQLiteDatabaseHolder {

    private final SQLiteDatabase database;

    public SQLiteDatabaseHolder(SQLiteDatabase database) {
        this.database = database;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns -1 on failure rather than throwing, which is why EventBasedContentProvider
        // treats a negative id as a failed insert; insertOrThrow raises an SQLException instead.
        return database.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return database.insertOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    /**
     * Callers pair these as begin, setTransactionSuccessful, end; ending without marking success
     * rolls the writes back.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
