package com.lorsatia.tbird.core.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Database calls the store and the upgrade steps make.
 */
public interface DatabaseAccess {
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    int delete(String table, String whereClause, String[] whereArgs);

    long insert(String table, String nullColumnHack, ContentValues values);

    Cursor query(String query, String[] selectionArgs);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);

    void beginTransaction();

    void execSQL(String sql);

    void endTransaction();

    void setTransactionSuccessful();

    boolean inTransaction();

    void close();
}
