package com.lorsatia.tbird.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsatia.tbird.core.collector.config.CollectorConfig;
import com.lorsatia.tbird.core.engine.database.model.AppInfo;
import com.lorsatia.tbird.core.engine.database.model.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.database.model.CheckInEvent;
import com.lorsatia.tbird.core.engine.database.model.Runtime;
import com.orange.onekeylockscreen.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqliteReportStoreTest {
    private static final String TEMP_KEY = "next_usage_stats_query_for_events_begin_time";
    private final Context context = RuntimeEnvironment.getApplication();
    private SqliteReportStore store;

    @Before
    public void setUp() {
        TestState.reset();
    }

    private void open() {
        store = SqliteReportStore.getInstance();
        store.init(context, "tb.db", CollectorConfig.databaseVersion);
    }

    private void legacy(int version, String... sql) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("tb.db"), null);
        for (String s : sql) {
            db.execSQL(s);
        }
        db.setVersion(version);
        db.close();
        open();
    }

    private List<String> column(String sql, int index) {
        List<String> values = new ArrayList<>();
        try (Cursor c = store.getDaos().readableWrapper().query(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(index));
            }
        }
        return values;
    }

    private AppInfo app(String packageName, int marketType) {
        AppInfo app = new AppInfo();
        app.setPackageName(packageName);
        app.setMarketType(marketType);
        return app;
    }

    @Test
    public void newDatabaseHoldsTheSchemaAndRoundTripsPersistentValues() {
        open();
        assertTrue(column("SELECT name FROM sqlite_master", 0).containsAll(Arrays.asList("sim", "app", "usage",
                "reporter_check_in", "usage_stat", "app_installation_event", "reporting_server", "runtime", "report",
                "persistent_context", "vw_aie", "usage_index", "usagestat_index", "persistent_context_key_index")));
        assertEquals(CollectorConfig.databaseVersion, store.getDaos().getReadableDatabase().getVersion());

        assertTrue(store.putPersistentValue("s", "a"));
        assertTrue(store.putPersistentValue("s", "b"));
        store.putPersistentValue("i", "7");
        store.putPersistentValue("l", "12345678901");
        store.putPersistentValue("z", "true");
        assertEquals("b", store.getString("s", null));
        assertEquals(7, store.getInt("i", 0));
        assertEquals(12345678901L, store.getLong("l"));
        assertTrue(store.getBoolean("z"));
        assertEquals(Arrays.asList("b"), column("SELECT value FROM persistent_context WHERE key = 's'", 0));
        assertEquals("none", store.getString("x", "none"));
        assertEquals(-1, store.getInt("x", -1));
        assertEquals(0L, store.getLong("x"));
        assertFalse(store.getBoolean("x"));
    }

    @Test
    public void transactionKeepsItsWritesOnlyWhenMarkedSuccessful() {
        open();
        store.beginTransaction();
        store.putPersistentValue("kept", "1");
        store.setTransactionSuccessful();
        store.endTransaction();
        store.beginTransaction();
        store.putPersistentValue("dropped", "1");
        store.endTransaction();
        assertFalse(store.inTransaction());
        assertEquals("1", store.getString("kept", null));
        assertEquals("none", store.getString("dropped", "none"));
    }

    @Test
    public void marketAppsAndPendingCheckInsReadBack() throws Exception {
        open();
        AppInfo market = app("a.market", 2);
        assertTrue(store.insertApp(market));
        assertTrue(store.insertApp(app("b.other", 0)));
        List<AppInfo> apps = store.getMarketApps(null);
        assertEquals(1, apps.size());
        assertEquals(market.getId(), apps.get(0).getId());

        ContentValues pending = new ContentValues();
        pending.put("timestamp", 1234L);
        pending.put("reason", "r");
        pending.put("status", "Pending");
        long id = store.getDaos().writableWrapper().insert("reporter_check_in", null, pending);
        CheckInEvent other = new CheckInEvent();
        other.setTimestamp(new Date(5L));
        assertTrue(store.insertReporterCheckIn(other));
        List<CheckInEvent> checkIns = store.getPendingReporterCheckIns();
        assertEquals(1, checkIns.size());
        CheckInEvent read = checkIns.get(0);
        assertEquals(id, read.getId());
        assertEquals(1234L, read.getTimestamp().getTime());
        assertEquals("r", read.getReason());
        assertEquals("Pending", read.getStatus());
    }

    @Test
    public void deletingOneInstallationEventLeavesTheOthers() {
        open();
        AppInfo owner = app("a.app", 0);
        store.insertApp(owner);
        AppInstallationEvent[] events = new AppInstallationEvent[2];
        for (int i = 0; i < 2; i++) {
            events[i] = new AppInstallationEvent();
            events[i].setApp(owner);
            events[i].setTimestamp(new Date(i + 1));
            events[i].setEventType(2);
            assertTrue(store.insertInstallationEvent(events[i]));
        }
        store.deleteInstallationEvent(events[0]);
        assertTrue(column("SELECT id FROM app_installation_event", 0).contains(String.valueOf(events[1].getId())));
    }

    @Test
    public void databaseBelow6000IsRebuiltKeepingPersistentContext() {
        legacy(5000, "CREATE TABLE persistent_context (key VARCHAR, value VARCHAR)",
                "INSERT INTO persistent_context VALUES ('guid', 'g'), ('" + TEMP_KEY + "', '1')",
                "CREATE TABLE app (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name VARCHAR)",
                "INSERT INTO app (package_name) VALUES ('old')",
                "CREATE TABLE location (id INTEGER PRIMARY KEY AUTOINCREMENT, coordinate VARCHAR)");
        assertEquals("g", store.getString("guid", null));
        assertEquals("gone", store.getString(TEMP_KEY, "gone"));
        List<String> names = column("SELECT name FROM sqlite_master", 0);
        assertTrue(names.containsAll(Arrays.asList("runtime", "report", "usage", "vw_aie")));
        assertFalse(names.contains("location"));
        assertTrue(column("SELECT package_name FROM app", 0).isEmpty());
        assertTrue(store.insertApp(app("new", 1)));
        assertEquals(CollectorConfig.databaseVersion, store.getDaos().getReadableDatabase().getVersion());
    }

    @Test
    public void databaseAt7010GainsTheV7020Column() {
        legacy(7010, "CREATE TABLE `runtime` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `status` INTEGER,"
                        + " `start_time` BIGINT, `total_duration` BIGINT, `init_duration` BIGINT,"
                        + " `collect_duration` BIGINT, `report_duration` BIGINT)",
                "INSERT INTO runtime (start_time) VALUES (99)");
        assertTrue(column("PRAGMA table_info(runtime)", 1).containsAll(
                Arrays.asList("reports_discarded", "reports_failed", "reports_sent")));
        store.insertRuntime(new Runtime(100L, 1L, 1L, 1L));
        assertEquals(Arrays.asList("99", "100"), column("SELECT start_time FROM runtime ORDER BY id", 0));
        assertEquals(CollectorConfig.databaseVersion, store.getDaos().getReadableDatabase().getVersion());
    }
}
