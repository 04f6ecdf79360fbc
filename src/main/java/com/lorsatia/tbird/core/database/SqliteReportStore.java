/*
 * Stores and reads the SDK's records in SQLite: apps, installation events, usage rows, usage
 * stats, SIMs, reports, reporting servers, reporter check-ins, runtimes and string key/value
 * properties. One process-wide instance comes from getInstance, and init must run before anything
 * else because every method goes through the daos helper. Reads build a column list (mostly
 * table-prefixed aliases) or raw SQL, run it on the readable wrapper, walk the cursor, map each
 * row with a DAO's fromCursor plus hand-read columns, and close the cursor in a finally block.
 * Most readers swallow errors and return what they gathered, while the cancellable ones rethrow
 * CancelledException. Writes go through the writable wrapper, and the transaction methods forward
 * to it so callers can group several writes.
 */
package com.lorsatia.tbird.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.SparseArray;

import androidx.annotation.VisibleForTesting;

import com.lorsatia.tbird.core.time.TimeConstants;
import com.lorsatia.tbird.core.support.CrashReporter;
import com.lorsatia.tbird.core.support.SqlUtils;
import com.lorsatia.tbird.core.support.StringUtils;
import com.lorsatia.tbird.core.engine.database.model.AppInfo;
import com.lorsatia.tbird.core.engine.database.model.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.database.model.AppInstallationEventEntity;
import com.lorsatia.tbird.core.engine.database.model.CheckInEvent;
import com.lorsatia.tbird.core.engine.database.model.CheckInRecord;
import com.lorsatia.tbird.core.engine.database.model.PersistentContext;
import com.lorsatia.tbird.core.engine.database.model.RecordType;
import com.lorsatia.tbird.core.engine.database.model.ReportEntity;
import com.lorsatia.tbird.core.engine.database.model.ReportingServerEntity;
import com.lorsatia.tbird.core.engine.database.model.Runtime;
import com.lorsatia.tbird.core.engine.database.model.SimInfo;
import com.lorsatia.tbird.core.task.Cancellable;
import com.lorsatia.tbird.core.engine.task.error.CancelledException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton store that reads and writes the SDK's tables through {@link TbirdOpenHelper}.
 */
public final class SqliteReportStore implements KeyValueStore {

    /**
     * Helper that owns the connection wrappers and the per-table DAOs. It stays null until init
     * runs. Every method dereferences it, so a call made before init either throws or, inside a
     * catch-all reader, quietly returns an empty result.
     */
    public TbirdOpenHelper daos;
    /**
     * Lazily created by the synchronized getInstance and kept for the life of the process.
     */
    private static SqliteReportStore sSqliteReportStore;

    /**
     * Private so getInstance is the only way to obtain the store.
     */
    private SqliteReportStore() {
    }

    /**
     * Table expression shared by both usage queries: usage LEFT OUTER JOIN app keyed on
     * usage.app_id. Because the join is outer, usage rows stay in the result even when no app row
     * pairs with them, and their app columns come back null.
     */
    private static String usageJoinClause() {
        return "usage " + String.format("LEFT OUTER JOIN %s ON (%s.%s = %s.%s)", "app", "usage", "app_id",
                "app", "");
    }

    /**
     * Maps one row into a fresh AppInfo using the app_-prefixed aliases (app_id, app_package_name,
     * app_uid and so on). Any column that is NULL leaves the AppInfo default in place. The queries
     * that call this project all seven aliases, either by hand or through the aliased app column
     * list.
     */
    private static AppInfo readApp(Cursor cursor) {

        final int _id_index = cursor.getColumnIndex("app_id");
        final int packagename_index = cursor.getColumnIndex("app_package_name");
        final int uid_index = cursor.getColumnIndex("app_uid");
        final int installer_package_index = cursor.getColumnIndex("app_installer_package");
        final int market_type_index = cursor.getColumnIndex("app_market_type");
        final int is_launcher_index = cursor.getColumnIndex("app_is_launcher");
        final int version_string_index = cursor.getColumnIndex("app_version_string");
        AppInfo aPP = new AppInfo();

        if (!cursor.isNull(_id_index)) {
            aPP.setId(cursor.getInt(_id_index));
        }
        if (!cursor.isNull(packagename_index)) {
            aPP.setPackageName(cursor.getString(packagename_index));
        }
        if (!cursor.isNull(uid_index)) {
            aPP.setUid(cursor.getInt(uid_index));
        }
        if (!cursor.isNull(installer_package_index)) {
            aPP.setInstallerPackage(cursor.getString(installer_package_index));
        }
        if (!cursor.isNull(market_type_index)) {
            aPP.setMarketType(cursor.getInt(market_type_index));
        }
        if (!cursor.isNull(is_launcher_index)) {
            // Only a stored 1 means launcher. A stored 0, 2 or any other integer yields false.
            aPP.setLauncher(cursor.getInt(is_launcher_index) == 1);
        }
        if (!cursor.isNull(version_string_index)) {
            aPP.setVersionString(cursor.getString(version_string_index));
        }

        return aPP;
    }

    /**
     * Shared by insertApp and updateApp so that both write exactly the column set the app DAO
     * produces.
     */
    private ContentValues appToValues(AppInfo aPP) {
        ContentValues appDao = daos.appDao().toContentValues(aPP);
        return appDao;
    }

    /**
     * Builds raw SQL for app_installation_event joined to app. The selected columns are aliased
     * under the app_ and app_installation_event_ prefixes that readInstallationEvent expects. A
     * correlated subselect then keeps one event per app: among that app's events whose type is in
     * eventTypes and whose timestamp is strictly before startTime, it takes the first by timestamp
     * order. startTime is concatenated in as a literal rather than bound. For example, eventTypes
     * [2] with isAscending true keeps each app's earliest type-2 event before startTime.
     */
    private static String buildInstallationEventQuery(ArrayList eventTypes, boolean isAscending, long startTime) {
        StringBuilder sb = new StringBuilder();
        String appPrefix = "app_";
        String aiePrefix = "app_installation_event_";

        // Timestamps are stored as epoch milliseconds. Dividing by 1000 gives the seconds that
        // strftime's 'unixepoch' modifier expects, so 1700000000000 becomes 1700000000 before
        // formatting.
        sb.append("SELECT ").append("a.package_name AS ").append(appPrefix).append("package_name,")
                .append("ai.app_id AS ").append(aiePrefix).append("app_id, ")
                .append("ai.event_type AS ").append(aiePrefix).append("event_type, ")
                .append("ai.timestamp AS ").append(aiePrefix).append("timestamp, ")
                .append(aiePrefix).append(appPrefix)
                .append("strftime('%Y-%m-%d %H:%M:%f', ai.timestamp/1000, 'unixepoch') AS ")
                .append(aiePrefix).append("formatted_timestamp ")
                .append("FROM ").append("app_installation_event ai,")
                .append("app a ").append("WHERE ").append("ai.app_id = a.id");

        // One event per app, picked by the subselect
        sb.append(" AND ai.id IN (").append("SELECT").append("(")
                .append("SELECT ")
                .append("FROM ").append("app_installation_event ai2,")
                .append("app a2 ").append("WHERE ")
                .append("ai2.app_id = a2.id");

        // The a2.id = a.id condition ties the subselect to the outer app row, so the LIMIT 1
        // further down picks one event per app rather than one overall. The comparison with
        // startTime is strict, so an event stamped exactly at startTime is not eligible.
        sb.append(" AND a2.id = a.id").append(" AND ai2.timestamp")
                .append(" < ").append(startTime).append(" AND ai2.event_type IN (")
                .append(StringUtils.join(eventTypes, ","));
        // The ordering and LIMIT 1 decide which single qualifying event represents the app.
        sb.append(") ORDER BY ai2.timestamp ");
        // An empty string keeps SQLite's default ascending order, so the oldest qualifying event
        // wins. DESC makes the newest one win. With events at 100, 200 and 300 and startTime 250,
        // ascending keeps 100 and descending keeps 200.
        sb.append((isAscending ? "" : "DESC")).append(" LIMIT 1) ").append(
                "FROM ").append("app a,").append(
                "app_installation_event ai ").append("WHERE ").append(
                "ai.app_id = a.id").append(
                " GROUP BY a.id").append(")");

        return sb.toString();
    }

    /**
     * The DAO fills the event's own aliased columns first, and the hand-read type, timestamp and
     * formatted timestamp then overwrite them when not NULL. The apps array is a per-query cache
     * keyed by app id. All events of the same app share one AppInfo instance, and that instance
     * carries only the id and package name.
     */
    private AppInstallationEvent readInstallationEvent(Cursor cursor, SparseArray<AppInfo> apps) {

        final AppInstallationEvent aie = new AppInstallationEvent();
        this.daos.appInstallationEventDao().fromCursor(aie, cursor, true);

        cursor.getColumnIndex("app_installation_event_app_id");
        final int event_type_index = cursor.getColumnIndex("app_installation_event_event_type");
        final int timestamp_index = cursor.getColumnIndex("app_installation_event_timestamp");
        final int formatted_timestamp_index = cursor.getColumnIndex(
                "app_installation_event_formatted_timestamp");
        final int _id = cursor.getColumnIndex("app_id");
        final int package_name = cursor.getColumnIndex("app_package_name");

        // The app link is attached only when the row carries an app_id. A row with a NULL app_id
        // returns an event with no app.
        if (!cursor.isNull(_id)) {
            if (apps.get(cursor.getInt(_id)) == null) {
                // Caching APP objects.
                AppInfo aPP = new AppInfo();
                aPP.setId(cursor.getInt(_id));
                aPP.setPackageName(cursor.getString(package_name));
                // SparseArray.append still inserts correctly when ids arrive out of order; it only
                // loses its fast path.
                apps.append(cursor.getInt(_id), aPP);
            }
            // This lookup runs after the cache fill, so the first and every later row for an id
            // get the same object.
            aie.setApp(apps.get(cursor.getInt(_id)));
        }
        if (!cursor.isNull(event_type_index)) {
            aie.setEventType(cursor.getInt(event_type_index));
        }
        if (!cursor.isNull(timestamp_index)) {
            // The long is epoch milliseconds, the same unit insertInstallationEvent writes via
            // Date.getTime().
            aie.setTimestamp(new Date(cursor.getLong(timestamp_index)));
        }
        if (!cursor.isNull(formatted_timestamp_index)) {
            aie.setFormattedTimestamp(cursor.getString(formatted_timestamp_index));
        }

        return aie;
    }

    /**
     * Builds a new list of reporting_server columns aliased with the table prefix. The
     * reporting-server queries filter and order on the prefixed name reporting_server_status.
     */
    private List<String> reportingServerColumns() {
        ArrayList<String> columns = new ArrayList<String>();
        SqlUtils.appendAliasedColumns(columns, "reporting_server",
                this.daos.reportingServerDao().getColumns());
        return columns;
    }

    /**
     * All mapping is left to the DAO. The true flag is passed by every reader whose query projects
     * the aliased column lists, while the readers over unprojected queries (check-ins, persistent
     * context) pass false.
     */
    private ReportEntity readReportingServer(Cursor cursor) {

        ReportEntity reportingServer = new ReportEntity();
        this.daos.reportingServerDao().fromCursor(reportingServer, cursor, true);

        return reportingServer;
    }

    /**
     * Same pattern as readReportingServer, for rows of the report table projected through
     * reportColumns.
     */
    private CheckInRecord readReport(Cursor cursor) {

        CheckInRecord report = new CheckInRecord();
        this.daos.reportDao().fromCursor(report, cursor, true);

        return report;
    }

    /**
     * Returns every reporting_server row, unfiltered and in no guaranteed order. An exception
     * partway through keeps the rows already collected rather than clearing them.
     */
    @Override
    public final List<ReportEntity> getAllReportingServers() {

        Cursor cursor = null;
        ArrayList reportingServerList = new ArrayList();
        try {
            List<String> columns = this.reportingServerColumns();
            cursor = this.daos.readableWrapper().query("reporting_server",
                    columns.toArray(new String[0]), null, null, null, null, null);

            // moveToFirst is false on an empty cursor, so an empty table yields an empty list.
            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {
                ReportEntity reportingServer = this.readReportingServer(cursor);

                reportingServerList.add(reportingServer);
                hasMore = cursor.moveToNext();
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return reportingServerList;
    }

    /**
     * Chooses the one server whose status is below STATUS_DISABLED and highest among those. The
     * query orders by status descending with LIMIT 1: with eligible rows at statuses 1 and 2, the
     * row with 2 is returned. The method returns null both when nothing qualifies and when the
     * query fails. It records a throwable with CrashReporter in either case, so callers must
     * handle null.
     */
    @Override
    public final ReportEntity getActiveReportingServer() {

        StringBuilder reportingServerError = new StringBuilder();
        ReportEntity reportingServer = null;
        Cursor cursor = null;

        try {
            List<String> columns = this.reportingServerColumns();
            cursor = this.daos.readableWrapper().query("reporting_server",
                    columns.toArray(new String[0]), "reporting_server_status < ?",
                    new String[]{String.valueOf(ReportEntity.STATUS_DISABLED)}, null, null,
                    "reporting_server_status DESC ", "1");
            // An empty result is reported as its own case so it can be told apart from a query
            // failure in the crash reports.
            if (cursor.moveToFirst()) {
                reportingServer = this.readReportingServer(cursor);
            } else {
                CrashReporter.recordException(new Throwable("fetchActiveReportingServer(Unable to select a reporting server)"),
                        null);
            }
        } catch (Exception e) {
            reportingServerError.append("fetchActiveReportingServer(");
            reportingServerError.append(e.getMessage());
            reportingServerError.append(")");
            CrashReporter.recordException(new Throwable(reportingServerError.toString()), null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return reportingServer;
    }

    /**
     * Returns one entry per group of Data-category usage rows whose timestamp lies in [fromTime,
     * toTime] inclusive, whose app_id is set and whose flags have the 4 bit set. Rows are grouped
     * by uid and a timestamp clamped to a day boundary, and the list is ordered newest clamped
     * timestamp first. Each entry carries the clamped timestamp, MAX(app.id) as its app, and the
     * offset, flags and backfill period of its group. Any failure empties the list, and
     * cancellation is rethrown.
     */
    @Override
    public final List<ReportingServerEntity> getClampedUsage(long fromTime,
            long toTime, int truncateSeconds, Cancellable cancellable)
            throws CancelledException {
        ArrayList usageList = new ArrayList();
        Cursor cursor = null;

        try {
            SparseArray apps = new SparseArray();
            // The %% survives formatting as SQL's modulo operator, and the two %d slots receive
            // the shift and the day length.
            String formatString =
                    "usage.timestamp - ((usage.timestamp + %d) %% %d)";

            // Clamping subtracts (timestamp + shift) mod DAY_MILLIS, where shift is
            // truncateSeconds in milliseconds. Taking a day as 86400000 ms: with shift 0,
            // timestamp 90000000 gives 90000000 - 3600000 = 86400000; with shift 3600000, it gives
            // 90000000 - 7200000 = 82800000. A nonzero shift therefore moves where the day
            // boundary falls.
            String timestamp = StringUtils.format(formatString,
                    Long.valueOf(truncateSeconds * TimeConstants.SECOND_MILLIS),
                    Long.valueOf(TimeConstants.DAY_MILLIS));
            // time_zone_offset, flags and backfill_period are neither grouped nor aggregated.
            // Because the query has a single MAX aggregate, SQLite takes them from the row that
            // supplied MAX(app.id) in each group.
            String sql = SQLiteQueryBuilder.buildQueryString(false,
                    usageJoinClause(),
                    new String[]{"MAX(app.id) AS app_id", "(" + timestamp + ") AS clamped_timestamp",
                            "usage.time_zone_offset AS time_zone_offset", "usage.flags AS flags",
                            "usage.backfill_period AS backfill_period"},
                    "usage.usage_category = " + RecordType.Data.ordinal()
                            + " AND usage.app_id IS NOT NULL AND usage.timestamp >= " + fromTime
                            + " AND usage.timestamp <= " + toTime + " AND usage.flags & 4 <> 0",
                    "uid,clamped_timestamp", null,
                    "clamped_timestamp DESC", null);
            cursor = this.daos.readableWrapper().query(sql, null);
            boolean hasMore = cursor.moveToFirst();
            // Column positions are the same for every row, so they are resolved once before the
            // loop.
            if (hasMore) {
                final int clamped_timestamp_index = cursor.getColumnIndex("clamped_timestamp");
                final int time_zone_offset_index = cursor.getColumnIndex("time_zone_offset");
                final int app_id_index = cursor.getColumnIndex("app_id");
                final int flags_index = cursor.getColumnIndex("flags");
                final int backfill_period_index = cursor.getColumnIndex("backfill_period");

                do {
                    // Checked before each row. The throw lands in the catch below, which discards
                    // the rows gathered so far and rethrows.
                    if (cancellable != null && cancellable.isCancelled()) {
                        throw new CancelledException("");
                    }

                    ReportingServerEntity usage = new ReportingServerEntity();

                    // This is the clamped day value, not the original row timestamp.
                    usage.setTimestamp(new Date(cursor.getLong(clamped_timestamp_index)));
                    usage.setTimeZoneOffset(cursor.getInt(time_zone_offset_index));
                    // Set directly because the WHERE clause only admits the Data ordinal.
                    usage.setUsageCategory(RecordType.Data);

                    if (!cursor.isNull(app_id_index)) {
                        int appId = cursor.getInt(app_id_index);

                        // Cached AppInfo objects carry only the id. Groups that share an app id
                        // reuse one instance.
                        if (apps.get(appId) == null) {
                            AppInfo aPP = new AppInfo();
                            aPP.setId(appId);
                            apps.append(appId, aPP);
                        }

                        usage.setApp((AppInfo) apps.get(appId));
                    }

                    usage.setFlags(cursor.getLong(flags_index));
                    usage.setBackfillPeriod(cursor.getInt(backfill_period_index));
                    usageList.add(usage);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.getMessage();
            // Any error replaces the list with a new empty one, so callers never receive a partial
            // result.
            usageList = new ArrayList();
            if (e instanceof CancelledException) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return usageList;
    }

    @Override
    public final void clearRuntime() {
        // A null where clause deletes every row in runtime.
        this.daos.writableWrapper().delete("runtime", null, null);
    }

    @Override
    public final void updateReport(CheckInRecord report) {
        // Writes the full report value set, with the report id as the only bound argument. The
        // number of changed rows is not returned to the caller.
        this.daos.writableWrapper().update("report", this.reportToValues(report),
                "", new String[]{String.valueOf(report.getId())});
    }

    @Override
    public final void updateReportingServer(ReportEntity reportingServer) {
        // Rows are matched by domain rather than by id, so every row sharing that domain receives
        // these values.
        this.daos.writableWrapper().update("reporting_server",
                reportingServerToValues(reportingServer), "domain = ?",
                new String[]{reportingServer.getDomain()});
    }

    @Override
    public final boolean getBoolean(String propertyName) {
        PersistentContext persistentContext = this.loadPersistentContext(propertyName);
        // A missing key gives false. Boolean.parseBoolean yields true only for "true" in any
        // letter case; anything else, including a null value, is false.
        return persistentContext == null ? false
                : Boolean.parseBoolean(persistentContext.getValue());
    }

    @Override
    public final int getInt(String propertyName, int fallbackValue) {
        PersistentContext persistentContext = this.loadPersistentContext(propertyName);
        // A missing key gives fallbackValue. A stored value that is not an integer throws
        // NumberFormatException to the caller, because nothing here catches it.
        return persistentContext == null ? fallbackValue
                : Integer.parseInt(persistentContext.getValue());
    }

    /**
     * Returns the state at the start of the range plus the changes within it. The first part is,
     * for each app, its latest type 2 or 4 event strictly before fromTime. UNION ALL appends every
     * event in [fromTime, toTime] whose type is not 5. SQLite applies the final ORDER BY to the
     * combined result, so rows come out sorted by package name and then timestamp. Errors return
     * whatever rows were read before the failure.
     */
    @Override
    public final List<AppInstallationEvent> getInstallationEventsInRange(long fromTime, long toTime) {
        String sb;
        AppInstallationEvent installationEvent;
        Cursor cursor = null;
        ArrayList<AppInstallationEvent> apps = new ArrayList();

        try {
            SparseArray<AppInfo> cachedApps = new SparseArray<AppInfo>();
            ArrayList<Integer> mgm = new ArrayList<Integer>();

            mgm.add(2);
            mgm.add(4);

            // Select latest
            sb = SqliteReportStore.buildInstallationEventQuery(mgm, false, fromTime);

            // Select between
            sb = sb + " UNION ALL SELECT a.package_name AS app_package_name,"
                    + "ai.app_id AS app_installation_event_app_id, "
                    + "ai.event_type AS app_installation_event_event_type, "
                    + "ai.timestamp AS app_installation_event_timestamp, "
                    + "ai.id AS app_installation_event_id, "
                    + "a.id AS app_id, "
                    + "strftime('%Y-%m-%d %H:%M:%f', ai.timestamp/1000, 'unixepoch') AS "
                    + "app_installation_event_formatted_timestamp "
                    + "FROM app_installation_event ai,app a WHERE ai.app_id = a.id"
                    + " AND ai.timestamp >= " + fromTime
                    + " AND ai.timestamp <= " + toTime
                    + " AND ai.event_type != 5 ORDER BY a.package_name,ai.timestamp";

            cursor = this.daos.readableWrapper().query(sb, null);

            if (cursor.moveToFirst()) {
                do {
                    // Both halves share cachedApps, so an app that appears before and within the
                    // range maps to one AppInfo.
                    installationEvent = this.readInstallationEvent(cursor,
                            cachedApps);
                    apps.add(installationEvent);
                } while (cursor.moveToNext());
            }
            apps.size();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return apps;
    }

    /**
     * Returns each app's earliest type-2 event strictly before endingBy, with cancellation checked
     * before every row. Unlike getClampedUsage, a non-cancellation error keeps the events already
     * read instead of clearing the list.
     */
    @Override
    public final List<AppInstallationEvent> getFirstInstallationEventPerApp(long endingBy,
            Cancellable cancellable) throws CancelledException {
        Cursor cursor = null;
        ArrayList<AppInstallationEvent> aieList = new ArrayList();
        try {
            SparseArray<AppInfo> apps = new SparseArray<AppInfo>();
            ArrayList<Integer> installEvents = new ArrayList<Integer>();

            installEvents.add(2);

            // Subselected based on aie table and app table
            String sql = SqliteReportStore.buildInstallationEventQuery(installEvents, true, endingBy);

            cursor = this.daos.readableWrapper().query(sql, null);
            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {
                if (cancellable != null && cancellable.isCancelled()) {
                    throw new CancelledException("");
                }

                AppInstallationEvent installationEvent = this.readInstallationEvent(cursor,
                        apps);

                aieList.add(installationEvent);

                hasMore = cursor.moveToNext();
            }
            aieList.size();
        } catch (Exception e) {
            e.getMessage();
            if (e instanceof CancelledException) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return aieList;
    }

    /**
     * Returns every app row, unordered, mapped through readApp. Cancellation is rethrown, and
     * other errors leave the partial list.
     */
    @Override
    public final List<AppInfo> getApps(Cancellable cancellable) throws CancelledException {

        Cursor cursor = null;
        ArrayList appList = new ArrayList();

        try {
            ArrayList columns = new ArrayList();
            // The aliased column names produced here are what readApp looks up.
            SqlUtils.appendAliasedColumns(columns, "app",
                    this.daos.appDao()
                            .getColumns());
            cursor = this.daos.readableWrapper().query("app",
                    (String[]) columns.toArray(new String[columns.size()]), null, null, null, null, null);

            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {
                if (cancellable != null && cancellable.isCancelled()) {
                    throw new CancelledException("");
                }

                AppInfo capp = SqliteReportStore.readApp(cursor);

                appList.add(capp);

                hasMore = cursor.moveToNext();
            }
        } catch (Exception e) {
            e.getMessage();
            if (e instanceof CancelledException) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appList;
    }

    @Override
    public final long getLong(String propertyName) {
        PersistentContext persistentContext = this.loadPersistentContext(propertyName);
        // A missing key gives 0, so a stored "0" cannot be told apart from an absent one.
        // Non-numeric text throws NumberFormatException.
        return persistentContext == null ? 0L : Long.parseLong(persistentContext.getValue());
    }

    /**
     * Returns one entry per app holding that app's newest event before pivotDate, with the app's
     * full details attached. Rows of vw_aie before the pivot are grouped by the first result
     * column, vaie.app_id. With max(lookup.timestamp) as the single aggregate, SQLite fills the
     * other lookup columns from the row holding that maximum. For example, an app with events at
     * 100, 200 and 300 and pivot 250 yields its 200 event. The self-join on aie_id pairs each view
     * row with itself.
     */
    @Override
    public final List<AppInstallationEvent> getLatestInstallationEvents(long pivotDate) {

        ArrayList<AppInstallationEvent> apps = new ArrayList();
        Cursor cursor = null;
        try {
            String sql = "SELECT vaie.app_id AS app_id, vaie.uid AS app_uid, vaie.package_name AS app_package_name, "
                    + "max(lookup.timestamp) AS app_installation_event_timestamp, "
                    + "lookup.app_id AS app_installation_event_app_id, "
                    + "lookup.event_type AS app_installation_event_event_type, "
                    + "lookup.aie_id AS app_installation_event_id, "
                    + "lookup.version_string AS app_version_string, "
                    + "lookup.market_type AS app_market_type, "
                    + "lookup.is_launcher AS app_is_launcher, "
                    + "lookup.installer_package AS app_installer_package "
                    + " FROM vw_aie vaie "
                    + "left join (select * from vw_aie) as lookup on lookup.aie_id = vaie.aie_id "
                    + "WHERE vaie.timestamp < ? "
                    + "GROUP BY 1;";

            // The pivot is bound as a string argument rather than concatenated into the SQL.
            cursor = this.daos.readableWrapper().query(sql,
                    new String[]{String.valueOf(pivotDate)});

            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {

                AppInstallationEvent installationEvent = this.readInstallationEventWithApp(cursor);
                apps.add(installationEvent);

                hasMore = cursor.moveToNext();
            }

        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apps;
    }

    /**
     * Unlike readInstallationEvent, this builds a new full AppInfo per row through readApp, with
     * no cache, and needs all seven app_ aliases in the row. It does not read a formatted
     * timestamp.
     */
    private AppInstallationEvent readInstallationEventWithApp(Cursor cursor) {

        final AppInstallationEvent aie = new AppInstallationEvent();
        this.daos.appInstallationEventDao().fromCursor(aie, cursor, true);

        final int app_id_index = cursor.getColumnIndex("app_installation_event_app_id");
        final int event_type_index = cursor.getColumnIndex("app_installation_event_event_type");
        final int timestamp_index = cursor.getColumnIndex("app_installation_event_timestamp");

        // The app is attached only when the event's own app id column is set, even though the app
        // columns come from the joined view.
        if (!cursor.isNull(app_id_index)) {
            aie.setApp(readApp(cursor));
        }
        if (!cursor.isNull(event_type_index)) {
            aie.setEventType(cursor.getInt(event_type_index));
        }
        if (!cursor.isNull(timestamp_index)) {
            aie.setTimestamp(new Date(cursor.getLong(timestamp_index)));
        }

        return aie;
    }

    /**
     * Returns apps whose market_type is strictly between 0 and 5, sorted by package name, with
     * cancellation checked before every row. A market_type of 0 or 5 is excluded. GROUP BY a.id
     * collapses any duplicate rows per app.
     */
    @Override
    public final List<AppInfo> getMarketApps(Cancellable cancellable) throws CancelledException {

        Cursor cursor = null;
        ArrayList installedApps = new ArrayList();
        try {
            String sql = "SELECT a.package_name AS app_package_name,"
                    + "a.uid AS app_uid, "
                    + "a.is_launcher AS app_is_launcher, "
                    + "a.market_type AS app_market_type, "
                    + "a.version_string AS app_version_string, "
                    + "a.installer_package AS app_installer_package, "
                    + "a.id AS app_id "
                    + "FROM app a "
                    + "WHERE a.market_type > 0 AND a.market_type < 5 "
                    + "GROUP BY a.id "
                    + "ORDER BY a.package_name;";

            cursor = this.daos.readableWrapper()
                    .query(sql, null);

            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {
                if (cancellable != null && cancellable.isCancelled()) {
                    throw new CancelledException("");
                }

                AppInfo iapp = SqliteReportStore.readApp(cursor);
                installedApps.add(iapp);

                hasMore = cursor.moveToNext();
            }
            installedApps.size();
        } catch (Exception e) {
            e.getMessage();
            if (e instanceof CancelledException) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return installedApps;
    }

    @Override
    public final List<CheckInEvent> getPendingReporterCheckIns() {
        // Matches the status text "Pending" exactly. SQLite's default comparison is
        // case-sensitive, so "pending" would not match.
        return this.fetchReporterCheckIns("Pending");
    }

    @VisibleForTesting
    private List<CheckInEvent> fetchReporterCheckIns(String status) {
        Cursor cursor = null;
        ArrayList<CheckInEvent> reporterPersistentContextList = new ArrayList<CheckInEvent>();

        try {
            cursor = this.daos.readableWrapper()
                    .query("reporter_check_in", null, "status = ?",
                            new String[]{status}, null, null, null);

            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {
                CheckInEvent reporterPersistentContext = this.readReporterCheckIn(cursor);
                reporterPersistentContextList.add(reporterPersistentContext);

                hasMore = cursor.moveToNext();
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return reporterPersistentContextList;
    }

    private CheckInEvent readReporterCheckIn(Cursor cursor) {
        CheckInEvent reporterPersistentContext = new CheckInEvent();
        this.daos.reporterCheckInDao().fromCursor(reporterPersistentContext, cursor, false);
        // The timestamp is read separately as epoch milliseconds, the unit reporterCheckInToValues
        // stores.
        reporterPersistentContext.setTimestamp(new Date(cursor.getLong(cursor.getColumnIndex("timestamp"))));
        return reporterPersistentContext;
    }

    @Override
    public final TbirdOpenHelper getDaos() {
        // Null until init has run.
        return this.daos;
    }

    private List<String> reportColumns() {
        ArrayList<String> columns = new ArrayList<String>();
        // Aliased report columns; readReport relies on these prefixed names.
        SqlUtils.appendAliasedColumns(columns, "report", this.daos.reportDao().getColumns());
        return columns;
    }

    @Override
    public final List<CheckInRecord> getReports() {

        Cursor cursor = null;
        ArrayList reporterScanList = new ArrayList();
        try {
            List<String> columns = this.reportColumns();
            cursor = this.daos.readableWrapper().query("report",
                    columns.toArray(new String[0]), null, null, null, null, null);
            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {
                CheckInRecord report = this.readReport(cursor);
                reporterScanList.add(report);
                hasMore = cursor.moveToNext();
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reporterScanList;
    }

    @Override
    public final List<CheckInRecord> getReportsByStatus(int reportStatus) {

        Cursor cursor = null;
        ArrayList reporterScanList = new ArrayList();

        try {
            List<String> columns = this.reportColumns();
            cursor = this.daos.readableWrapper().query("report",
                    columns.toArray(new String[0]), "report_status = ?",
                    new String[]{String.valueOf(reportStatus)}, null, null,
                    "report_start_time ASC");

            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {
                CheckInRecord report = this.readReport(cursor);
                reporterScanList.add(report);

                hasMore = cursor.moveToNext();
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reporterScanList;
    }

    @Override
    public final void beginTransaction() {
        // All four transaction methods forward to the writable wrapper. Callers follow its begin,
        // mark-successful, end order to make a group of writes land together.
        this.daos.writableWrapper().beginTransaction();
    }

    @Override
    public final void endTransaction() {
        this.daos.writableWrapper().endTransaction();
    }

    @Override
    public final void setTransactionSuccessful() {
        this.daos.writableWrapper().setTransactionSuccessful();
    }

    @Override
    public final boolean inTransaction() {
        return this.daos.writableWrapper().inTransaction();
    }

    @Override
    public final boolean insertApp(AppInfo aPP) {
        boolean result = false;
        ContentValues pairs = this.appToValues(aPP);
        long pk = this.daos.writableWrapper().insert("app", null, pairs);

        if (pk > -1L) {
            aPP.setId((int) pk);
            result = true;
        }

        return result;
    }

    @Override
    public final boolean insertInstallationEvent(AppInstallationEvent aie) {
        boolean result = false;
        try {
            DatabaseAccess writable = this.daos.writableWrapper();
            ContentValues pairs = this.daos.appInstallationEventDao().toContentValues(aie);
            if (aie.getApp() != null) {
                pairs.put("app_id", aie.getApp().getId());
            }
            pairs.put("event_type", aie.getEventType());
            pairs.put("timestamp", aie.getTimestamp().getTime());

            long pk = writable.insert("app_installation_event", null, pairs);

            if (pk > -1L) {
                aie.setId((int) pk);
                result = true;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    @Override
    public final void insertReport(CheckInRecord reporterScan) {
        ContentValues pairs = this.reportToValues(reporterScan);

        this.daos.writableWrapper().insert("report", null, pairs);
    }

    @Override
    public final boolean insertReporterCheckIn(
            CheckInEvent reporterPersistentContext) {
        boolean result = false;
        ContentValues pairs = this.reporterCheckInToValues(reporterPersistentContext);
        long pk = this.daos.writableWrapper().insert("reporter_check_in", null, pairs);

        if (pk > -1L) {
            reporterPersistentContext.setId((int) pk);
            result = true;
        }

        reporterPersistentContext.getReason();

        return result;
    }

    @Override
    public final boolean insertSim(SimInfo sim) {
        boolean result = false;
        ContentValues pairs = this.daos.simDao().toContentValues(sim);

        long pk = this.daos.writableWrapper().insert("sim", null, pairs);

        if (pk > -1L) {
            sim.setId((int) pk);
            result = true;
        }

        return result;
    }

    @Override
    public final boolean insertUsage(ReportingServerEntity usage) {
        ContentValues pairs = this.usageToValues(usage);
        long pk = this.daos.writableWrapper().insert("usage", null, pairs);

        if (pk > -1L) {
            usage.setId((int) pk);
            return true;
        }

        return false;
    }

    @Override
    public final boolean insertUsageStat(AppInstallationEventEntity usageStat) {
        DatabaseAccess writable = this.daos.writableWrapper();
        ContentValues pairs;
        pairs = this.daos.usageStatDao().toContentValues(usageStat);
        if (usageStat.getApp() != null) {
            pairs.put("app_id", usageStat.getApp().getId());
        }
        pairs.put("start_time", usageStat.getStartTime().getTime());
        pairs.put("end_time", usageStat.getEndTime().getTime());

        return writable.insert("usage_stat", null, pairs) > -1L;
    }

    @Override
    public final void insertReportingServer(ReportEntity reportingServer) {
        ContentValues pairs = this.reportingServerToValues(reportingServer);
        this.daos.writableWrapper().insert("reporting_server", null, pairs);
    }

    @Override
    public final void insertRuntime(Runtime dao) {
        ContentValues pairs = this.daos.runtimeDao().toContentValues(dao);
        this.daos.writableWrapper().insert("runtime", null, pairs);
    }

    @Override
    public final boolean updateApp(AppInfo aPP) {
        ContentValues pairs = this.appToValues(aPP);
        long updates = this.daos.writableWrapper().update("app", pairs, "", new String[]{aPP.getId() + ""});
        return updates >= 0L;
    }

    @Override
    public final boolean deleteInstallationEvent(AppInstallationEvent aie) {

        int deletes = 0;

        try {
            if (aie.getId() != 0) {
                deletes = this.daos.writableWrapper().delete("app_installation_event", "",
                        new String[]{String.valueOf(aie.getId())});
            }
        } catch (Exception e) {
            e.getMessage();
            deletes = 0;
        }
        return deletes > 0;
    }

    @Override
    public final void deleteReport(CheckInRecord responseRecord) {
        // Removes the report whose id is bound here. The count is discarded.
        this.daos.writableWrapper().delete("report", "",
                    new String[]{String.valueOf(responseRecord.getId())});
    }

    @Override
    public final void deleteReportingServer(ReportEntity reportingServer) {
        // Removes by id, whereas updateReportingServer matches by domain.
        this.daos.writableWrapper().delete("reporting_server", "",
                    new String[]{String.valueOf(reportingServer.getId())});
    }

    @Override
    public final boolean updateReporterCheckIn(CheckInEvent reporterPersistentContext) {
        long updates;

        ContentValues pairs = this.reporterCheckInToValues(reporterPersistentContext);
        updates = this.daos.writableWrapper().update("reporter_check_in", pairs,
                        "", new String[]{String.valueOf(reporterPersistentContext.getId())});

        return updates > -1L;
    }

    @Override
    public final boolean updateUsage(ReportingServerEntity usage) {
        ContentValues pairs;
        pairs = this.usageToValues(usage);
        long updates = this.daos.writableWrapper().update("usage", pairs, "",
                new String[]{usage.getId() + ""});

        return updates >= 0L;
    }

    @Override
    public final List<ReportingServerEntity> getUsageByCategory(long fromTime, long toTime, RecordType usageCategory,
            Cancellable cancellable) throws CancelledException {

        Cursor cursor = null;
        ArrayList usageList = new ArrayList();
        try {
            ArrayList columns = new ArrayList();
            SqlUtils.appendAliasedColumns(columns, "usage",
                    this.daos.usageDao().getColumns());
            SqlUtils.appendAliasedColumns(columns, "app",
                    this.daos.appDao().getColumns());
            ArrayList usages = new ArrayList();
            usages.add(String.valueOf(usageCategory.ordinal()));
            String selection = "";

            // For the RecordType constant tested here, rows must have ingress_usage above zero,
            // and the range is tested against timestamp + ingress_usage instead of timestamp. A
            // row at 1000 with ingress_usage 500 sums to 1500, so it falls inside [1200, 2000]
            // even though it starts before fromTime.
            if (usageCategory == RecordType.FaceTime) {
                selection = "usage.usage_category = ? AND usage.ingress_usage > 0 AND ";
                selection += "usage.timestamp + usage.ingress_usage >= " + fromTime + " AND " +
                        "usage.timestamp + usage.ingress_usage <= " + toTime;
            } else {
                selection = "usage.usage_category = ? AND usage.timestamp >= " + fromTime + " AND " +
                        "usage.timestamp <= " + toTime;
            }
            cursor = this.daos.readableWrapper().query(usageJoinClause(),
                    (String[]) columns.toArray(new String[columns.size()]),
                    selection,
                    (String[]) usages.toArray(new String[usages.size()]), null, null,
                    "usage.timestamp DESC");

            boolean hasMore = cursor.moveToFirst();
            if (hasMore) {
                // Resolved once before the loop, because every row shares the same columns.
                final int usage_app_id_index = cursor
                        .getColumnIndex("usage_app_id");
                do {
                    if (cancellable != null && cancellable.isCancelled()) {
                        throw new CancelledException("");
                    }
                    ReportingServerEntity usage = SqliteReportStore.this.readUsage(cursor);
                    // A NULL usage_app_id means the outer join found no app, so no AppInfo is
                    // attached.
                    if (!cursor.isNull(usage_app_id_index)) {
                        AppInfo aPP = SqliteReportStore.readApp(cursor);
                        usage.setApp(aPP);
                    }
                    usageList.add(usage);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.getMessage();
            usageList.clear();
            if (e instanceof CancelledException) {
                throw e;
            }

            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return usageList;
    }

    /**
     * The category is stored as an enum ordinal and mapped back through RecordType.values().
     * Reordering the enum's constants changes the meaning of rows already stored. An ordinal
     * outside the array throws, which the calling method's catch turns into an empty result.
     */
    private ReportingServerEntity readUsage(Cursor cursor) {
        ReportingServerEntity usage = new ReportingServerEntity();
        this.daos.usageDao().fromCursor(usage, cursor, true);
        usage.setTimestamp(new Date(cursor.getLong(cursor.getColumnIndex("usage_timestamp"))));
        usage.setUsageCategory(RecordType.values()[cursor
                .getInt(cursor.getColumnIndex("usage_usage_category"))]);
        return usage;
    }

    @Override
    public final List<Runtime> getRuntimes() {
        Cursor cursor = null;
        ArrayList dao = new ArrayList();
        try {
            ArrayList columns = new ArrayList();
            SqlUtils.appendAliasedColumns(columns, "runtime", this.daos.runtimeDao().getColumns());
            cursor = this.daos.readableWrapper().query("runtime", (String[]) columns.toArray(new String[columns.size()]), null, null, null, null, null);
            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {
                Runtime getRuntimes = new Runtime();
                this.daos.runtimeDao().fromCursor(getRuntimes, cursor, true);
                dao.add(getRuntimes);
                hasMore = cursor.moveToNext();
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dao;
    }

    @Override
    public final String getString(String propertyName, String fallbackValue) {
        PersistentContext persistentContext = this.loadPersistentContext(propertyName);
        // A missing key gives fallbackValue. A row that exists with a null value returns null, not
        // the fallback.
        return persistentContext == null ? fallbackValue : persistentContext.getValue();
    }

    @Override
    public final List<SimInfo> getSims() {
        Cursor cursor = null;
        ArrayList usageList = new ArrayList();

        try {
            ArrayList columns = new ArrayList();
            SqlUtils.appendAliasedColumns(columns, "sim", this.daos.simDao().getColumns());
            cursor = this.daos.readableWrapper().query("sim", (String[]) columns.toArray(new String[columns.size()]), null, null, null, null, null);

            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {
                SimInfo testWith = SqliteReportStore.this.readSim(cursor);
                usageList.add(testWith);
                hasMore = cursor.moveToNext();
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return usageList;
    }

    private SimInfo readSim(Cursor cursor) {
        SimInfo aSim = new SimInfo();
        // The true flag matches the aliased projection built in getSims.
        this.daos.simDao().fromCursor(aSim, cursor, true);
        return aSim;
    }

    @Override
    public final List<ReportEntity> getReportingServersByStatus(int reporterStatus) {
        Cursor cursor = null;
        ArrayList reportingServerList = new ArrayList();

        try {
            List<String> columns = reportingServerColumns();
            cursor = daos.readableWrapper().query("reporting_server", columns.toArray(new String[0]),
                    "reporting_server_status = ?", new String[]{String.valueOf(reporterStatus)},
                    null, null, null, null);
            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {
                ReportEntity reportingServer = this.readReportingServer(cursor);
                reportingServerList.add(reportingServer);
                hasMore = cursor.moveToNext();
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return reportingServerList;
    }

    @Override
    public final List<AppInstallationEventEntity> getUsageStats(long from, long to, Cancellable cancellable) throws CancelledException {
        Cursor cursor = null;
        ArrayList<AppInstallationEventEntity> usageList = new ArrayList<AppInstallationEventEntity>();

        try {
            ArrayList columns = new ArrayList();
            SqlUtils.appendAliasedColumns(columns, "usage_stat", this.daos.usageStatDao().getColumns());
            SqlUtils.appendAliasedColumns(columns, "app", this.daos.appDao().getColumns());
            cursor = this.daos.readableWrapper().query(
                    "usage_stat " + SqlUtils.innerJoinClause("usage_stat",
                            "app_id", "app", ""),
                    (String[]) columns.toArray(new String[columns.size()]),
                    "usage_stat_end_time >= ? AND usage_stat_end_time <= ?", new String[]{String.valueOf(from), String.valueOf(to)},
                    null, null, "usage_stat_start_time");

            boolean hasMore = cursor.moveToFirst();
            while (hasMore) {
                if (cancellable != null && cancellable.isCancelled()) {
                    throw new CancelledException("");
                }

                AppInstallationEventEntity usageStat = this.readUsageStat(cursor);
                usageList.add(usageStat);

                hasMore = cursor.moveToNext();
            }
        } catch (Exception e) {
            e.getMessage();
            usageList = new ArrayList<AppInstallationEventEntity>();
            if (e instanceof CancelledException) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return usageList;
    }

    private AppInstallationEventEntity readUsageStat(Cursor cursor) {
        // Start and end are hand-read as epoch milliseconds after the DAO mapping.
        final AppInstallationEventEntity usageStat = new AppInstallationEventEntity();
        this.daos.usageStatDao().fromCursor(usageStat, cursor, true);

        usageStat.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("usage_stat_start_time"))));
        usageStat.setEndTime(new Date(cursor.getLong(cursor.getColumnIndex("usage_stat_end_time"))));

        final int app_id_index = cursor.getColumnIndex("app_id");
        // The app is attached only for a non-NULL app_id above zero, so an id of 0 is treated as
        // no app.
        if (!cursor.isNull(app_id_index) && cursor.getInt(app_id_index) > 0) {
            usageStat.setApp(readApp(cursor));
        }

        return usageStat;
    }

    @Override
    public final boolean putPersistentValue(String propertyName,
            String propertyValue) {
        boolean result = true;
        long update;
        PersistentContext persistentContext;

        persistentContext = this.loadPersistentContext(propertyName);
        try {
            if (persistentContext == null) {
                persistentContext = new PersistentContext(propertyName, propertyValue);
                ContentValues pairs = this.daos.persistentContextDao().toContentValues(persistentContext);

                update = this.daos.writableWrapper().insert(
                        "persistent_context", null, pairs);
            } else {
                persistentContext.setValue(propertyValue);

                ContentValues pairs = this.daos.persistentContextDao().toContentValues(persistentContext);
                update = this.daos.writableWrapper().update(
                        "persistent_context", pairs, "key = ?",
                        new String[]{persistentContext.getKey()});
            }
        } catch (Exception e) {
            e.getMessage();
            return false;
        }

        // Covers both branches: an insert row id of -1 or an update count of 0 returns false.
        if (update <= 0L) {
            return false;
        }
        try {
            persistentContext.toString();
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    /**
     * Returns the first row for the key, or null. Because errors are swallowed, a failed query
     * looks the same as a missing key, and every typed getter then falls back to its default. The
     * null projection gives plain column names, hence the false flag.
     */
    private PersistentContext loadPersistentContext(String propertyName) {
        PersistentContext persistentContext = null;
        Cursor cursor = null;

        try {
            cursor = this.daos.readableWrapper().query("persistent_context",
                    null, "key = ?", new String[]{propertyName}, null, null, null);
            boolean hasMore = cursor.moveToFirst();
            if (hasMore) {
                persistentContext = new PersistentContext();
                this.daos.persistentContextDao().fromCursor(persistentContext, cursor, false);
                persistentContext.toString();
            }

        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return persistentContext;
    }

    /**
     * Creates the database helper unless it already exists.
     *
     * @param context         context handed to the database helper.
     * @param databaseName    name handed to the database helper.
     * @param databaseVersion version handed to the database helper.
     */
    public final void init(Context context, String databaseName, int databaseVersion) {
        // Guard against repeatable initialization.
        if (this.daos == null) {
            // The first call fixes the name and version. Later calls with different arguments are
            // ignored while the helper exists.
            this.daos = new TbirdOpenHelper(context, databaseName, databaseVersion);
        }
    }

    private ContentValues reportingServerToValues(ReportEntity reportingServer) {
        // Used for both insert and update so they write the same reporting_server columns.
        ContentValues pairs = this.daos.reportingServerDao().toContentValues(reportingServer);
        return pairs;
    }

    private ContentValues reporterCheckInToValues(CheckInEvent reporterPersistentContext) {
        // status, reason and timestamp are set on top of the DAO output, with the timestamp as
        // epoch milliseconds. A null timestamp throws NullPointerException.
        ContentValues pairs = this.daos.reporterCheckInDao().toContentValues(reporterPersistentContext);
        pairs.put("status", reporterPersistentContext.getStatus());
        pairs.put("reason", reporterPersistentContext.getReason());
        pairs.put("timestamp", reporterPersistentContext.getTimestamp().getTime());
        return pairs;
    }

    private ContentValues reportToValues(CheckInRecord reporterScan) {
        // Shared by insertReport and updateReport.
        ContentValues pairs = this.daos.reportDao().toContentValues(reporterScan);
        return pairs;
    }

    private ContentValues usageToValues(ReportingServerEntity usage) {
        // app_id is only overridden when an app is attached; otherwise whatever the DAO produced
        // stays. The category is stored as its ordinal, which readUsage maps back by position. The
        // timestamp and category must be non-null.
        ContentValues pairs = this.daos.usageDao().toContentValues(usage);
        if (usage.getApp() != null) {
            pairs.put("app_id", usage.getApp().getId());
        }
        pairs.put("timestamp", usage.getTimestamp().getTime());
        pairs.put("usage_category", usage.getUsageCategory().ordinal());
        pairs.put("flags", usage.getFlags());
        pairs.put("backfill_period", usage.getBackfillPeriod());
        return pairs;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance. The returned
     * store still needs init before use.
     */
    public static synchronized SqliteReportStore getInstance() {
        if (sSqliteReportStore == null) {
            sSqliteReportStore = new SqliteReportStore();
        }
        return sSqliteReportStore;
    }

}
