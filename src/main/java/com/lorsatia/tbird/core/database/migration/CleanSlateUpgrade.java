/*
 * Rebuilds the schema in one transaction. It reads sqlite_master to generate DROP statements for
 * every table except persistent_context and the SQLite and Android bookkeeping tables, and for
 * every view and every index not named sqlite%, then runs them. It recreates tables, indexes and
 * the installation view through the helper, deletes two temporary keys, and rebuilds
 * persistent_context as a plain two-column table. Any exception is swallowed; the transaction then
 * ends without being marked successful, so it rolls back.
 */
package com.lorsatia.tbird.core.database.migration;

import android.database.Cursor;

import com.lorsatia.tbird.core.database.SqliteDatabaseWrapper;
import com.lorsatia.tbird.core.database.TbirdOpenHelper;
import com.lorsatia.tbird.core.support.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Performs a "clean slate" upgrade in which all existing tables, views and indexes are destroyed
 * and the database is re-created from scratch.
 * <p>
 * Data in some tables is preserved across upgrades.
 */
public final class CleanSlateUpgrade {

    private static String TAG = "CleanSlateUpgrade";

    public static void upgrade(TbirdOpenHelper dataBaseHelper, SqliteDatabaseWrapper db) {

        db.beginTransaction();

        try {
            ArrayList<String> scripts = new ArrayList<>();
            Cursor cursor;

            // The DROP text is built in SQL, so each row is a ready statement; a table named
            // events gives "DROP TABLE IF EXISTS events;". Statements are only collected here and
            // run after all three cursors are closed.
            cursor = db.query("SELECT 'DROP TABLE IF EXISTS ' || name || ';'" //
                            + " FROM sqlite_master" //
                            + " WHERE type = 'table'" //
                            + " AND name NOT IN ('persistent_context', 'sqlite_sequence', 'android_metadata');",
                    null);

            if (cursor.moveToFirst()) {
                do {
                    scripts.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();

            cursor = db.query("SELECT 'DROP VIEW IF EXISTS ' || name || ';'" //
                    + " FROM sqlite_master" //
                    + " WHERE type = 'view'", null);

            if (cursor.moveToFirst()) {
                do {
                    scripts.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Indexes whose names start with sqlite are created automatically by SQLite for
            // constraints and cannot be dropped directly.
            cursor = db.query("SELECT 'DROP INDEX IF EXISTS ' || name || ';'" //
                    + " FROM sqlite_master" //
                    + " WHERE type = 'index'" //
                    + " AND name NOT LIKE 'sqlite%'", null);

            if (cursor.moveToFirst()) {
                do {
                    scripts.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Runs every collected drop before anything is recreated, so the create calls below
            // start from an empty schema apart from the kept tables.
            for (String script : scripts) {
                db.execSQL(script);
            }

            // create everything from scratch
            dataBaseHelper.createAllTables(db, false);
            TbirdOpenHelper.createIndexes(db);
            TbirdOpenHelper.createInstallationView(db);

            // delete temp values
            String[] TEMP_KEYS = {
                    "next_usage_stats_query_for_events_begin_time",
                    "next_usage_stats_query_for_stats_begin_time",
            };
            // With the two keys joined, the statement becomes "DELETE FROM persistent_context
            // WHERE key IN
            // ('next_usage_stats_query_for_events_begin_time','next_usage_stats_query_for_stats_begin_time');".
            db.execSQL("DELETE FROM persistent_context WHERE key IN ('"
                    + StringUtils.join(Arrays.asList(TEMP_KEYS), "','")
                    + "');");

            // copy persistent_context into a fresh table, then replace the original with it
            db.execSQL("CREATE TABLE persistent_context_temp (key VARCHAR, value VARCHAR)");
            // Copying through a temporary table replaces whatever columns and constraints the old
            // table had with just key and value, while keeping every remaining row.
            db.execSQL("INSERT INTO persistent_context_temp (key, value)" //
                    + " SELECT key, value FROM persistent_context");
            db.execSQL("DROP TABLE " + "persistent_context");
            db.execSQL("ALTER TABLE persistent_context_temp RENAME TO " + "persistent_context");

            // Reached only if no statement threw; on the exception path this is skipped, so
            // endTransaction undoes the drops as well.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            db.endTransaction();
        }
    }
}
