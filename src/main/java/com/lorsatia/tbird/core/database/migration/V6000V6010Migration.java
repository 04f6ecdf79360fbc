/*
 * Migrates the database in one transaction. It drops sdk_app, deletes four device-identifier keys
 * from persistent_context, and adds reporter_enabled = 1 when the stored terms_of_use_accepted
 * value starts with a given version prefix. Exceptions are swallowed, which leaves the transaction
 * unmarked so it rolls back; the cursor is still closed in finally.
 */
package com.lorsatia.tbird.core.database.migration;

import android.database.Cursor;

import com.lorsatia.tbird.core.database.SqliteDatabaseWrapper;

public final class V6000V6010Migration {

    private static String VERSION_TAG = "V6000_V6010";

    public static void migrate(SqliteDatabaseWrapper db) {

        db.beginTransaction();
        Cursor cursor = null;
        try {
            db.execSQL("DROP TABLE IF EXISTS `sdk_app`;");
            db.execSQL("DELETE FROM `persistent_context` WHERE `key` = 'macaddress'");
            db.execSQL("DELETE FROM `persistent_context` WHERE `key` = 'imei'");
            db.execSQL("DELETE FROM `persistent_context` WHERE `key` = 'androidid'");
            db.execSQL("DELETE FROM `persistent_context` WHERE `key` = 'google_advertising_id'");
            cursor = db.query("persistent_context", new String[]{"value"}, "key = ?",
                    new String[]{"terms_of_use_accepted"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String address = cursor.getString(cursor.getColumnIndex("value"));
                // A value such as "5.9.5-1" matches and enables the reporter; "5.9.6-1" or a
                // missing key adds nothing.
                if (address.startsWith("5.9.5-")) {
                    db.execSQL("INSERT INTO `persistent_context` ('key', 'value') "
                            + "VALUES ('reporter_enabled', '1')");
                }
            }
            // Reached only when every statement above succeeded, so either all the deletions
            // commit together or none do.
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    }
}
