/*
 * Opens the app's SQLite database, builds its schema when the database is new, and carries older
 * schemas forward step by step on upgrade. Table SQL comes from TableSchema objects built lazily
 * from model classes, while the indexes and the vw_aie view use fixed SQL. Callers get a
 * DatabaseAccess from writableWrapper or readableWrapper, which keep retrying the open while the
 * database is locked. moveLegacyDatabases is static and works on files only: it copies the old
 * database only while tb.db is absent. Most schema steps catch and discard their own exceptions,
 * so a failed step leaves the schema partly changed instead of propagating the error.
 */
package com.lorsatia.tbird.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorsatia.tbird.core.support.DeviceInfo;
import com.lorsatia.tbird.core.support.SqlUtils;
import com.lorsatia.tbird.core.support.StringUtils;
import com.lorsatia.tbird.core.collector.config.CollectorConfig;
import com.lorsatia.tbird.core.engine.database.model.AppInfo;
import com.lorsatia.tbird.core.engine.database.model.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.database.model.AppInstallationEventEntity;
import com.lorsatia.tbird.core.engine.database.model.CheckInEvent;
import com.lorsatia.tbird.core.engine.database.model.CheckInRecord;
import com.lorsatia.tbird.core.engine.database.model.PersistentContext;
import com.lorsatia.tbird.core.engine.database.model.ReportEntity;
import com.lorsatia.tbird.core.engine.database.model.ReportingServerEntity;
import com.lorsatia.tbird.core.engine.database.model.Runtime;
import com.lorsatia.tbird.core.engine.database.model.SimInfo;
import com.lorsatia.tbird.core.database.migration.CleanSlateUpgrade;
import com.lorsatia.tbird.core.database.migration.TableMigrationHelper;
import com.lorsatia.tbird.core.database.migration.V6000V6010Migration;
import com.lorsatia.tbird.core.database.schema.TableSchema;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TbirdOpenHelper extends SQLiteOpenHelper {

    /**
     * Each field caches the TableSchema for the model class in its generic type; the matching
     * getter below creates it on first use.
     */
    private TableSchema<AppInfo>       appDao           = null;
    private TableSchema<ReportingServerEntity>       usageDao         = null;
    private TableSchema<PersistentContext> persistentContextDao       = null;

    private TableSchema<SimInfo> simDao   = null;
    private TableSchema<CheckInEvent>          reporterCheckInDao = null;
    private TableSchema<AppInstallationEvent>  appInstallationEventDao        = null;
    private TableSchema<AppInstallationEventEntity>  usageStatDao     = null;
    private TableSchema<ReportEntity>           reportingServerDao           = null;

    private TableSchema<Runtime>         runtimeDao        = null;
    private TableSchema<CheckInRecord>         reportDao       = null;

    /**
     * The name passed to SQLiteOpenHelper; getDatabaseFile resolves it under the app's databases
     * directory.
     */
    private String databaseName;

    TbirdOpenHelper(Context context, String databaseName, int initialVersion){
        // The null factory gives SQLiteDatabase's default cursors; initialVersion is the schema
        // version SQLiteOpenHelper compares with the stored one to choose onCreate or onUpgrade.
        super(context, databaseName, null, initialVersion);
        // Write-ahead logging keeps recent changes in a -wal file beside the database, which is
        // why moveLegacyDatabases copies that file as well.
        setWriteAheadLoggingEnabled(true);
        this.databaseName = databaseName;
    }
    /**
     * Builds <dataDir>/databases/<name> from the package's ApplicationInfo, for example
     * <dataDir>/databases/tb.db. It returns null if the package lookup or anything else throws.
     */
    private static File databaseFile(Context context, String name){

        File dbFile = null;
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            String path = String.format("%s/databases/%s", packageInfo.applicationInfo.dataDir, name);
            dbFile = new File(path);
        } catch (Exception e){
            // the file stays null when the package info is unavailable
        }
        return dbFile;

    }

    // copies the legacy mdm.db files to tb.db and deletes the legacy files outside matching packages
    public static void moveLegacyDatabases(Context context) {
        File source = databaseFile(context, "mdm.db");
        File target = databaseFile(context, "tb.db");
        File sourceWal = databaseFile(context, "mdm.db-wal");
        File targetWal = databaseFile(context, "tb.db-wal");
        // The copy happens only when mdm.db exists and tb.db does not, so an existing tb.db is
        // never overwritten and a second call copies nothing.
        boolean valid = true;
        if (source == null || !source.exists()) {
            valid = false;
        }

        if (target != null && target.exists()) {
            valid = false;
        }

        if (valid) {
            DeviceInfo.copyFile(source, target);
            // The -wal file can hold committed pages not yet written into mdm.db, so it is copied
            // along with it when present; the -shm file is not copied.
            if (sourceWal.exists()) {
                DeviceInfo.copyFile(sourceWal, targetWal);
            }
        }
        String packageName = context.getPackageName();
        // Packages whose name matches this pattern keep their mdm.db files. For any other package
        // all three files are deleted, whether or not the copy above ran.
        Pattern pattern = Pattern.compile("com\\.mobidia.android\\.(.*?)mdm");
        Matcher matcher = pattern.matcher(packageName);
        boolean oldPackage = matcher.find();
        if (!oldPackage) {
            // Paths are looked up again and the -shm file is added, because the delete covers all
            // three SQLite files.
            source = databaseFile(context, "mdm.db");
            sourceWal = databaseFile(context, "mdm.db-wal");
            File sourceShm = databaseFile(context, "mdm.db-shm");
            if (source != null && source.exists()) {
                source.delete();
            }
            if (sourceWal != null && sourceWal.exists()) {
                sourceWal.delete();
            }
            if (sourceShm != null && sourceShm.exists()) {
                sourceShm.delete();
            }
        }
    }

    /**
     * Creates vw_aie, which lists each installation event with its app row, newest timestamp first
     * and then higher event id first. The LEFT JOIN keeps events whose app_id has no app row, with
     * null app columns. IF NOT EXISTS makes a repeat call do nothing, and failures are discarded.
     */
    public static void createInstallationView(SqliteDatabaseWrapper database) {
        try {
            database.execSQL("CREATE VIEW IF NOT EXISTS vw_aie AS " +
                    "SELECT aie.id AS aie_id," +
                    " aie.event_type," +
                    " aie.timestamp," +
                    " aie.app_id as app_id," +
                    " a.installer_package," +
                    " a.market_type," +
                    " a.version_string," +
                    " a.is_launcher," +
                    " a.package_name," +
                    " a.uid" +
                    " FROM app_installation_event aie" +
                    " LEFT JOIN app a ON aie.app_id = a.id ORDER BY aie.timestamp desc, aie.id desc, a.package_name asc");
        } catch(Exception e) {
            String message = e.getMessage();
        }
    }

    /**
     * The three statements share one try and lack IF NOT EXISTS, so if the first one fails, the
     * other two indexes are not created either.
     */
    public static void createIndexes(SqliteDatabaseWrapper database) {
        try {
            database.execSQL("CREATE INDEX `usage_index` ON `usage` (`usage_category`, `timestamp` )");
            database.execSQL("CREATE INDEX `usagestat_index` ON `usage_stat` (`app_id` )");
            database.execSQL("CREATE INDEX `persistent_context_key_index` ON `persistent_context` ( `key` )");
        }
        catch (Exception ex) {
            // index creation failures are ignored
            String message = ex.getMessage();
        }

    }
    /**
     * SQLiteOpenHelper runs onCreate or onUpgrade on the first open, and while the database stays
     * open it returns the same database object. A lock error retries the open without limit or
     * delay, and each call returns a new wrapper.
     */
    public final DatabaseAccess writableWrapper(){
        while (true) {
            try {
                SQLiteDatabase database = getWritableDatabase();
                SqliteDatabaseWrapper wrapper = new SqliteDatabaseWrapper (database);
                return wrapper;
            }
            catch (SQLiteDatabaseLockedException ex) {
                final String message = ex.getMessage();
            }
        }
    }
    /**
     * Each table's CREATE statement runs in sequence inside one try, so the first failure stops
     * the statements after it. createOptionalDao decides whether persistent_context is created.
     */
    public final void createAllTables(SqliteDatabaseWrapper db, boolean createOptionalDao) {
        try{
            db.execSQL(simDao().getCreateTableSql());
            db.execSQL(appDao().getCreateTableSql());
            db.execSQL(usageDao().getCreateTableSql());
            db.execSQL(reporterCheckInDao().getCreateTableSql());
            db.execSQL(usageStatDao().getCreateTableSql());
            db.execSQL(appInstallationEventDao().getCreateTableSql());
            db.execSQL(reportingServerDao().getCreateTableSql());
            db.execSQL(runtimeDao().getCreateTableSql());
            db.execSQL(reportDao().getCreateTableSql());
            if (createOptionalDao) {
                // created last so that a failure here does not skip the other tables
                db.execSQL(persistentContextDao().getCreateTableSql());
            }
        }
        catch (Exception ex) {
            // table creation failures are ignored
            String message = ex.getMessage();
        }
    }

    /**
     * Uses the same retry as writableWrapper. SQLiteOpenHelper can still return a writable
     * database here, and the wrapper does not block writes.
     */
    public final DatabaseAccess readableWrapper(){
        while (true) {
            try {
                SQLiteDatabase database = getReadableDatabase();
                SqliteDatabaseWrapper wrapper = new SqliteDatabaseWrapper (database);
                return wrapper;
            }
            catch (SQLiteDatabaseLockedException ex) {
                final String message = ex.getMessage();
            }
        }
    }
    /**
     * Can return null when databaseFile cannot resolve the package.
     */
    public final File getDatabaseFile(Context context) {
        return databaseFile(context, this.databaseName);
    }
    /**
     * Builds the schema for AppInfo on the first call and returns that same instance afterwards;
     * every getter below follows the same pattern for its own model class.
     */
    final TableSchema<AppInfo> appDao() {
        if(appDao == null)
            appDao = new TableSchema<AppInfo>(AppInfo.class);
        return appDao;
    }
    final TableSchema<SimInfo> simDao() {
        if(simDao == null)
            simDao = new TableSchema<SimInfo>(SimInfo.class);
        return simDao;
    }
    final TableSchema<PersistentContext> persistentContextDao() {
        if(persistentContextDao == null)
            persistentContextDao = new TableSchema<PersistentContext>(PersistentContext.class);
        return persistentContextDao;
    }

    final TableSchema<ReportingServerEntity> usageDao() {
        if(usageDao == null)
            usageDao = new TableSchema<ReportingServerEntity>(ReportingServerEntity.class);
        return usageDao;
    }
    final TableSchema<CheckInEvent> reporterCheckInDao() {
        if(reporterCheckInDao == null)
            reporterCheckInDao = new TableSchema<CheckInEvent>(CheckInEvent.class);
        return reporterCheckInDao;
    }
    final TableSchema<AppInstallationEvent> appInstallationEventDao() {
        if(appInstallationEventDao == null)
            appInstallationEventDao = new TableSchema<AppInstallationEvent>(AppInstallationEvent.class);
        return appInstallationEventDao;
    }
    final TableSchema<AppInstallationEventEntity> usageStatDao() {
        if(usageStatDao == null)
            usageStatDao = new TableSchema<AppInstallationEventEntity>(AppInstallationEventEntity.class);
        return usageStatDao;
    }
    final TableSchema<ReportEntity> reportingServerDao() {
        if(reportingServerDao == null)
            reportingServerDao = new TableSchema<ReportEntity>(ReportEntity.class);
        return reportingServerDao;
    }
    final TableSchema<Runtime> runtimeDao() {
        if(runtimeDao == null)
            runtimeDao = new TableSchema<Runtime>(Runtime.class);
        return runtimeDao;
    }
    final TableSchema<CheckInRecord> reportDao() {
        if(reportDao == null)
            reportDao = new TableSchema<CheckInRecord>(CheckInRecord.class);
        return reportDao;
    }
    @Override
    public final void onCreate(final  SQLiteDatabase db)
    {
        // SQLiteOpenHelper calls this only for a new database. Tables come first, including the
        // optional persistent_context, because the indexes and the vw_aie view read those tables.
        SqliteDatabaseWrapper wrapper = new SqliteDatabaseWrapper (db);
        createAllTables(wrapper, true);
        createIndexes(wrapper);
        createInstallationView(wrapper);
    }
    @Override
    public final void onUpgrade(final  SQLiteDatabase db,  int oldVersion, final int newVersion) {
        try {
            // The whole body sits in one try whose catch discards everything, so onUpgrade always
            // returns normally even when a step fails partway.
            if (newVersion < oldVersion)
                return;
            SqliteDatabaseWrapper database = new SqliteDatabaseWrapper (db);
            // A database older than CollectorConfig.CLEAN_SLATE_VERSION is rebuilt by
            // CleanSlateUpgrade instead of migrated. Setting oldVersion to newVersion then makes
            // every step below fail the range check, so none of them runs.
            boolean needToCleanSlateUpgrade = oldVersion < CollectorConfig.CLEAN_SLATE_VERSION;
            if (needToCleanSlateUpgrade) {
                CleanSlateUpgrade.upgrade(this, database);
                oldVersion = newVersion;
            }
            // Steps run in the declaration order of DatabaseVersion, not in the order of the cases
            // below, and a step runs only when oldVersion <= versionCode < newVersion. For
            // example, with oldVersion 7000 and newVersion 7020, steps coded 7000 and 7010 run and
            // a step coded 7020 does not.
            for (DatabaseVersion version : DatabaseVersion.values()) {
                if (version.versionCode < oldVersion)
                    continue;
                if (version.versionCode >= newVersion)
                    continue;

                switch (version) {
                    case V6000:
                        V6000V6010Migration.migrate(database);
                        break;
                    case V6010:
                        try {
                            // IF NOT EXISTS lets this succeed when createIndexes has already built
                            // the index.
                            database.execSQL("CREATE INDEX IF NOT EXISTS `persistent_context_key_index` ON `persistent_context` ( `key` )");
                        } catch (Exception ex) {
                            // index creation failures are ignored
                            String message = ex.getMessage();
                        }
                        break;
                    case V6031:
                        try {
                            // A plain CREATE TABLE fails when reporting_server already exists;
                            // that error is discarded and the loop moves on.
                            database.execSQL("CREATE TABLE reporting_server (id INTEGER PRIMARY KEY AUTOINCREMENT, domain VARCHAR NOT NULL, status INTEGER NOT NULL )");
                        } catch (Exception ex) {
                            String message = ex.getMessage();
                        }
                        break;
                    case V6030:
                        try {
                            // The V6082 step drops the location table again, so it only exists
                            // between those two versions.
                            database.execSQL("CREATE TABLE `location` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `coordinate` VARCHAR NOT NULL, `start_time` BIGINT NOT NULL, `time_zone_offset` INTEGER NOT NULL )");
                        } catch (Exception ex) {
                            String message = ex.getMessage();
                        }
                        break;
                    case V6082:
                        try {
                            // IF NOT EXISTS lets the step continue where runtime or sim already
                            // exists.
                            database.execSQL("CREATE TABLE IF NOT EXISTS `runtime` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `status` INTEGER, `start_time` BIGINT, `total_duration` BIGINT, `init_duration` BIGINT, `collect_duration` BIGINT, `report_duration` BIGINT);");
                            database.execSQL("CREATE TABLE IF NOT EXISTS `sim` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `mcc` VARCHAR, `mnc` VARCHAR);");
                            // The sim copy, drops and deletes below share one transaction, which
                            // is marked successful only if every statement completes.
                            database.beginTransaction();
                            String innerJoin = SqlUtils.innerJoinClause("mobile_subscriber", "mobile_network_id", "mobile_network", "id");
                            // The join string is appended to the table argument, so the query
                            // reads each subscriber row joined to its network row. The column
                            // positions are looked up once, by name, before the loop.
                            Cursor cursor = database.query("mobile_subscriber " + innerJoin, null, null, null, null, null, null);
                            if (cursor != null) {
                                int mccPosition = cursor.getColumnIndex("mcc");
                                int mncPosition = cursor.getColumnIndex("mnc");
                                while (cursor.moveToNext()) {
                                    String mcc = cursor.getString(mccPosition);
                                    String mnc = cursor.getString(mncPosition);
                                    // Rows missing either code are skipped, and duplicates are not
                                    // merged: two subscribers on one network give two sim rows.
                                    if (StringUtils.isNotEmpty(mcc) && StringUtils.isNotEmpty(mnc)) {
                                        ContentValues values = new ContentValues();
                                        values.put("mcc", mcc);
                                        values.put("mnc", mnc);
                                        database.insert("sim", null, values);
                                    }
                                }
                                cursor.close();
                            }

                            // The old indexes are dropped before their tables, then usage_index
                            // and usagestat_index are created again. Here usagestat_index covers
                            // app_version_id; the V7000 step later moves it to app_id.
                            database.execSQL("DROP INDEX IF EXISTS `usagestat_index`");
                            database.execSQL("DROP INDEX IF EXISTS `usage_index`");
                            database.execSQL("DROP INDEX IF EXISTS `mobile_subscriber_index`");
                            database.execSQL("DROP TABLE IF EXISTS `plan_config`");
                            database.execSQL("DROP TABLE IF EXISTS `mobile_network`");
                            database.execSQL("DROP TABLE IF EXISTS `mobile_subscriber`");
                            database.execSQL("DROP TABLE IF EXISTS `wifi_network`");
                            database.execSQL("DROP TABLE IF EXISTS `location`");
                            database.execSQL("CREATE INDEX `usage_index` ON `usage` (`usage_category`, `timestamp` )");
                            database.execSQL("CREATE INDEX `usagestat_index` ON `usage_stat` (`app_version_id` )");
                            // app_version rows are deleted first because their subquery finds apps
                            // by uid, so those apps must still exist. The range is inclusive: uids
                            // 20999 through 21024, which is 26 values.
                            database.execSQL("DELETE FROM `app_version` WHERE `app_id` IN (SELECT `id` FROM `app` WHERE `uid` BETWEEN " + 20999 + " AND " + 21024+ ")");
                            database.execSQL("DELETE FROM `app` WHERE `uid` BETWEEN " + 20999 + " AND " + 21024);
                            database.setTransactionSuccessful();
                        } catch (Exception ex) {
                            String message = ex.getMessage();
                        } finally {
                            // Runs even on failure; without setTransactionSuccessful, the work
                            // done after beginTransaction is rolled back.
                            database.endTransaction();
                        }
                        break;
                    case V7000:
                        try {
                            database.beginTransaction();
                            database.execSQL("DROP TABLE IF EXISTS `screen_session`");

                            // Each rebuild passes TableMigrationHelper.rebuildTable a _temp table
                            // name, the SQL that creates and fills it, and the table it replaces.
                            // The copied column lists leave out id, so rebuilt rows get new
                            // AUTOINCREMENT ids.
                            String oldTableName = "persistent_context";
                            String tempTableName = oldTableName + "_temp";
                            String persistentContextCreate = "CREATE TABLE " + tempTableName + " (key VARCHAR, value VARCHAR)";
                            String persistentContextInsert = "INSERT INTO " + tempTableName + " (key, value) SELECT key, value FROM " + oldTableName;
                            TableMigrationHelper.rebuildTable(database, tempTableName, persistentContextCreate, persistentContextInsert, oldTableName);
                            // The key index is dropped and then created again on the rebuilt
                            // persistent_context table.
                            database.execSQL("DROP INDEX IF EXISTS persistent_context_key_index");
                            database.execSQL("CREATE INDEX `persistent_context_key_index` ON `persistent_context` ( `key` )");

                            oldTableName = "reporting_server";
                            // oldTableName + "_temp" in this CREATE text equals the tempTableName
                            // set on the next line, so the create and the insert target the same
                            // table.
                            String serverCreate = "CREATE TABLE " + oldTableName + "_temp" + " (id INTEGER PRIMARY KEY AUTOINCREMENT, domain VARCHAR,status INTEGER)";
                            tempTableName = oldTableName + "_temp";
                            String insert = "INSERT INTO " + tempTableName + " (domain, status) SELECT domain, status FROM " + oldTableName;
                            TableMigrationHelper.rebuildTable(database, tempTableName, serverCreate, insert, oldTableName);

                            oldTableName = "sim";
                            String simCreate = "CREATE TABLE " + oldTableName + "_temp" + " (id INTEGER PRIMARY KEY AUTOINCREMENT, mcc VARCHAR,mnc VARCHAR)";
                            tempTableName = oldTableName + "_temp";
                            String simInsert = "INSERT INTO " + tempTableName + " (mcc, mnc) SELECT mcc, mnc FROM " + oldTableName;
                            TableMigrationHelper.rebuildTable(database, tempTableName, simCreate, simInsert, oldTableName);

                            oldTableName = "reporter_check_in";
                            String checkInCreate = "CREATE TABLE " + oldTableName + "_temp" + " (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp BIGINT,reason VARCHAR,status VARCHAR)";
                            tempTableName = oldTableName + "_temp";
                            String checkInInsert = "INSERT INTO " + tempTableName + " (timestamp, reason, status) SELECT timestamp, reason, status FROM " + oldTableName;
                            TableMigrationHelper.rebuildTable(database, tempTableName, checkInCreate, checkInInsert, oldTableName);

                            // The three new app columns are filled from each app's app_version row
                            // with the highest id; apps with no version row keep NULL.
                            String[] newColumnsApp = {"version_string VARCHAR", "installer_package VARCHAR", "market_type INTEGER"};
                            TableMigrationHelper.addColumns(database, "app", newColumnsApp);
                            String addData = "UPDATE app " +
                                    "SET version_string = (SELECT version_string FROM app_version WHERE app_version.app_id = app.id ORDER BY app_version.id DESC LIMIT 1), " +
                                    "installer_package = (SELECT installer_package FROM app_version WHERE app_version.app_id = app.id ORDER BY app_version.id DESC LIMIT 1), " +
                                    "market_type = (SELECT market_type FROM app_version WHERE app_version.app_id = app.id ORDER BY app_version.id DESC LIMIT 1)";
                            database.execSQL(addData);

                            String[] newColumns = {"app_id INTEGER"};
                            TableMigrationHelper.addColumns(database, "usage", newColumns);
                            TableMigrationHelper.addColumns(database, "usage_stat", newColumns);
                            // usage and usage_stat take app_id from the app_version row each one
                            // referenced, and get NULL where that row is missing. The index then
                            // moves from app_version_id to app_id.
                            database.execSQL("UPDATE usage SET app_id =  (SELECT app_id FROM app_version WHERE id = usage.app_version_id)");
                            database.execSQL("UPDATE usage_stat SET app_id =  (SELECT app_id FROM app_version WHERE id = usage_stat.app_version_id)");
                            database.execSQL("DROP INDEX usagestat_index");
                            database.execSQL("CREATE INDEX `usagestat_index` ON `usage_stat` (`app_id` )");

                            oldTableName = "app_installation_event";
                            String aieCreate = "CREATE TABLE " + oldTableName + "_temp"
                                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER NOT NULL, timestamp BIGINT NOT NULL"
                                    + ", event_type INTEGER NOT NULL)";
                            tempTableName = oldTableName + "_temp";

                            // Only events of types 2, 4 and 5 are copied. The INNER JOIN also
                            // drops events whose app_version_id has no app_version row, and app_id
                            // comes from that version row.
                            String insertData = "INSERT INTO " + tempTableName + " (app_id, timestamp, event_type) "
                                    + " SELECT av.app_id, aie.timestamp, aie.event_type "
                                    + " FROM app_installation_event aie "
                                    + " INNER JOIN app_version av ON av.id = aie.app_version_id"
                                    + " WHERE aie.event_type IN (2, 4, 5)";
                            TableMigrationHelper.rebuildTable(database, tempTableName, aieCreate, insertData, oldTableName);

                            // The view is recreated over the rebuilt table. app_version is dropped
                            // last because the UPDATE and INSERT statements above read it.
                            database.execSQL("DROP VIEW vw_aie");
                            database.execSQL("CREATE VIEW IF NOT EXISTS vw_aie AS SELECT aie.id AS aie_id, aie.event_type, aie.timestamp, aie.app_id as app_id, a.installer_package, a.market_type, a.version_string, a.is_launcher, a.package_name, a.uid FROM app_installation_event aie LEFT JOIN app a ON aie.app_id = a.id ORDER BY aie.timestamp desc, aie.id desc, a.package_name asc");
                            database.execSQL("DROP TABLE IF EXISTS app_version");
                            database.setTransactionSuccessful();
                        }
                        catch (Exception ex) {
                            String message = ex.getMessage();
                        }
                        finally {
                            // Any failing statement lands here and skips the rest of this step.
                            // The inTransaction check guards endTransaction, and without
                            // setTransactionSuccessful the step's changes roll back.
                            if (database.inTransaction())
                                database.endTransaction();
                        }
                        break;
                    case V7010:
                        try {
                            database.beginTransaction();
                            // The report table and the two runtime counters are added in one
                            // transaction, which is marked successful only when all three
                            // statements complete.
                            database.execSQL("CREATE TABLE IF NOT EXISTS `report` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `filename` VARCHAR, `type` INTEGER, `start_time` BIGINT, `end_time` BIGINT, `upload_failure_count` INTEGER, `status` INTEGER);");
                            database.execSQL("ALTER TABLE `runtime` ADD COLUMN `reports_discarded` INTEGER");
                            database.execSQL("ALTER TABLE `runtime` ADD COLUMN `reports_failed` INTEGER");
                            database.setTransactionSuccessful();
                        }
                        catch (Exception ex) {
                            String message = ex.getMessage();
                        }
                        finally {
                            if (database.inTransaction())
                                database.endTransaction();
                        }
                        break;
                    case V7020:
                        try {
                            database.beginTransaction();
                            // ALTER TABLE ADD COLUMN leaves reports_sent NULL on existing runtime
                            // rows.
                            database.execSQL("ALTER TABLE `runtime` ADD COLUMN `reports_sent` INTEGER");
                            database.setTransactionSuccessful();
                        } catch (Exception ex) {
                            String message = ex.getMessage();
                        } finally {
                            if (database.inTransaction())
                                database.endTransaction();
                        }
                        break;
                }
            }

        } catch (Exception ex) {

        }
    }
}
