package com.lorsatia.tbird.core.database.migration;

import com.lorsatia.tbird.core.database.SqliteDatabaseWrapper;

/**
 * Table Migration Helper
 * Adds columns using ALTER TABLE
 * Rebuilds a table by running the given statements, dropping the old table and renaming the
 * temp table to the old table's name
 */

public final class TableMigrationHelper {

    public static void rebuildTable(
        SqliteDatabaseWrapper db,
        String tempTable,
        String createTempTableSql,
        String copyRowsSql,
        String oldTable) {

        db.execSQL(createTempTableSql);
        db.execSQL(copyRowsSql);
        db.execSQL("DROP TABLE " + oldTable);
        db.execSQL("ALTER TABLE " + tempTable + " RENAME TO " + oldTable);
    }

    public static void addColumns(SqliteDatabaseWrapper db, String tableName, String[] fields) {

        for (String sqlField : fields) {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + sqlField);
        }
    }
}
