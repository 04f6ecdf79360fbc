/*
 * Wraps an SQLiteDatabase behind DatabaseAccess so that updates, deletes, inserts, queries and
 * execSQL retry when SQLite reports the database as locked. Each of these calls first checks
 * inTransaction(). Outside a transaction it repeats the call after every
 * SQLiteDatabaseLockedException, with no limit or delay, until the call returns. Inside a
 * transaction it calls straight through, so a lock error reaches the caller. Transaction control
 * and close pass through unchanged, so callers pair beginTransaction, setTransactionSuccessful and
 * endTransaction themselves.
 */
package com.lorsatia.tbird.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

public final class SqliteDatabaseWrapper implements DatabaseAccess {

    /**
     * The single database every call goes to; only the constructor sets it.
     */
    private SQLiteDatabase database;

    /**
     * Package-private, so wrappers are made inside this package around a database that is already
     * open, as the open helper does.
     */
    SqliteDatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }
    @Override
    public final int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Outside a transaction only a lock error repeats the call; any other exception propagates
        // at once, and so does a lock error raised inside a transaction.
        if (!database.inTransaction()) {
            while (true) {
                try {
                    return database.update(table, values, whereClause, whereArgs);
                } catch (SQLiteDatabaseLockedException ex) {
                    final String message = ex.getMessage();
                }
            }
        } else {
            return database.update(table, values, whereClause, whereArgs);
        }
    }
    @Override
    public final int delete(String table, String whereClause, String[] whereArgs) {
        if (!database.inTransaction()) {
            while (true) {
                try {
                    return database.delete(table, whereClause, whereArgs);
                } catch (SQLiteDatabaseLockedException ex) {
                    final String message = ex.getMessage();
                }
            }
        } else {
            return database.delete(table, whereClause, whereArgs);
        }
    }
    @Override
    public final long insert(String table, String nullColumnHack, ContentValues values) {
        if (!database.inTransaction()) {
            while (true) {
                try {
                    return database.insert(table, nullColumnHack, values);
                } catch (SQLiteDatabaseLockedException ex) {
                    final String message = ex.getMessage();
                }
            }
        } else {
            return database.insert(table, nullColumnHack, values);
        }
    }

    @Override
    public final Cursor query(String query, String[] selectionArgs){
        // Returns the live Cursor from rawQuery; the caller owns it and must close it.
        if (!database.inTransaction()) {
            while (true) {
                try {
                    return database.rawQuery(query, selectionArgs);
                } catch (SQLiteDatabaseLockedException ex) {
                    final String message = ex.getMessage();
                }
            }
        } else {
            return database.rawQuery(query, selectionArgs);
        }

    }
    @Override
    public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
        // Delegates with a null limit, which leaves the statement without a LIMIT clause.
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    @Override
    public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit){
        if (!database.inTransaction()) {
            while (true) {
                try {
                    return database.query(table, columns, selection,selectionArgs, groupBy, having, orderBy, limit);
                } catch (SQLiteDatabaseLockedException ex) {
                    final String message = ex.getMessage();
                }
            }
        } else {
            return database.query(table, columns, selection,selectionArgs, groupBy, having, orderBy, limit);
        }
    }
    @Override
    public final void beginTransaction() {
        database.beginTransaction();
    }
    @Override
    public final void execSQL(String sql)  {
        // With no value to return, the loop below leaves only through the break after a successful
        // execSQL, because the execute flag is never cleared.
        if (database.inTransaction()) {
            database.execSQL(sql);
        } else {
            boolean execute = true;
            while (execute) {
                try {
                    database.execSQL(sql);
                    break;
                } catch (SQLiteDatabaseLockedException ex) {
                    final String message = ex.getMessage();
                }
            }
        }
    }
    @Override
    public final void endTransaction() {
        // Commits only if setTransactionSuccessful was called since the matching beginTransaction;
        // otherwise the transaction's work is rolled back.
        database.endTransaction();
    }
    @Override
    public final void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }
    @Override
    public final boolean inTransaction() {
        return database.inTransaction();
    }
    @Override
    public final  void close() {
        database.close();
    }
}
