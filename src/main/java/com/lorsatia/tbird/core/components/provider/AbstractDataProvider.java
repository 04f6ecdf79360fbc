/*
 * A content provider base that serves one key/value table and can copy the database file on
 * request. Reads and writes are held back until a process-wide ready flag is set. onCreate
 * registers the URI codes. When the app version saved in a private preference file matches the
 * running one, onCreate opens the database and marks the provider ready straight away. Otherwise a
 * client must insert on the initialised URI: that runs setup, sometimes on a background task, and
 * only then turns ready on. Subclasses supply per-key access checks and one-time setup, which
 * ensureInitialised runs once. The static flags are shared by every instance in the process.
 */
package com.lorsatia.tbird.core.components.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.lorsatia.tbird.core.collector.config.CollectorConfig;
import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.database.KeyValueStore;
import com.lorsatia.tbird.core.database.DatabaseAccess;
import com.lorsatia.tbird.core.database.SqliteReportStore;
import com.lorsatia.tbird.core.database.TbirdOpenHelper;
import com.lorsatia.tbird.core.support.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * Content provider initialization class
 */
public abstract class AbstractDataProvider extends ContentProvider {

    /**
     * Static, so the matcher is shared by all instances; onCreate registers the four paths under
     * the authority it reads from ProviderHelper.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * No switch here has a case for this code; update only uses its URI as an extra
     * change-notification target.
     */
    static final int DATA_CONSENT_PATH = 1;

    static final int PERSISTENT_CONTEXT_PATH = 2;

    static final int DUMP_DATABASE_PATH = 400;

    /**
     * The only code that insert accepts before ready is set.
     */
    private static final int INITIALISED_PATH = 0;

    /**
     * Set by markReady. Until then query returns null, update returns 0, and insert does nothing
     * except on INITIALISED_PATH. It is volatile because the upgrade task sets it from a
     * background thread.
     */
    protected static volatile boolean ready;

    /**
     * True from the moment an UpgradeTask is started until markReady. While it is true, a second
     * insert on the initialised path does not start another upgrade, and the synchronous onReady
     * call is skipped.
     */
    protected static volatile boolean upgrading;

    /**
     * Keeps onInitialise to a single run per process, since the field is static rather than per
     * instance.
     */
    protected static volatile boolean initialised;

    /**
     * Set in onCreate from a private preference file. configChanged and initIdentity read and
     * write "config_from_client_version" here, and insert reads "last_db_and_config_version".
     */
    private static SharedPreferences prefs;

    /**
     * Assigned only by initDatabase; the paths that use it run only after ready is true.
     */
    protected TbirdOpenHelper database;

    protected static String authority;

    interface ReadyCallback {
        void onReady();
    }

    /**
     * Opens and then closes a readable handle on a background thread, then runs the callback on
     * that same thread. This means the config save and the ready flag happen only after that open
     * has finished.
     */
    static final class UpgradeTask extends AsyncTask<TbirdOpenHelper, Void, Void> {

        private ConfigCallback callback;

        UpgradeTask(ConfigCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(TbirdOpenHelper... dbs) {
            // execute passes the single helper held in database, so only the first element is
            // used.
            dbs[0].readableWrapper().close();
            callback.onConfigSaved();
            return null;
        }
    }

    interface ConfigCallback {
        void onConfigSaved();
    }

    /**
     * Returns null until ready. For the persistent-context path it returns a cursor only when
     * there is exactly one key argument and checkAccess(key, 1) allows it. The dump path always
     * returns null; its effect is the file copy.
     */
    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        uri.toString();
        if (selectionArgs != null) {
            Arrays.toString(selectionArgs);
        }

        Cursor cursor = null;
        if (!ready) {
            return null;
        }

        switch (uriMatcher.match(uri)) {
            case PERSISTENT_CONTEXT_PATH:
                if (selectionArgs != null && selectionArgs.length == 1
                        && checkAccess(selectionArgs[0], 1))
                    cursor = database.readableWrapper().query("persistent_context",
                            null, "key = ?", selectionArgs, null, null, null);
                else if (selectionArgs != null) {
                    Arrays.toString(selectionArgs);
                }
                break;
            case DUMP_DATABASE_PATH:
                TbirdOpenHelper dataBaseHelper = this.database;
                Context context = getContext();
                final DatabaseAccess db = dataBaseHelper.writableWrapper();

                // A TRUNCATE checkpoint writes the WAL contents into the main database file and
                // empties the WAL, so the main file copied below holds the committed data.
                db.query("PRAGMA wal_checkpoint(TRUNCATE)", null);
                File directory = new File(context.getFilesDir(), "tb/backup/");
                // noinspection ResultOfMethodCallIgnored
                directory.mkdirs();
                // selection is the backup file name; when it is null the backup directory is still
                // created but nothing is copied.
                if (selection == null) {
                    break;
                }
                File copiedDbFile = new File(directory, selection);
                File copiedWalFile = new File(directory, selection + "-wal");
                // Both targets are checked, so a name such as "../tb.db" that resolves outside
                // files/tb/backup/ copies nothing.
                if (!isInsideDirectory(directory, copiedDbFile)
                        || !isInsideDirectory(directory, copiedWalFile)) {
                    break;
                }

                File origin = dataBaseHelper.getDatabaseFile(context);
                File originWalFile = new File(dataBaseHelper.getDatabaseFile(context).getPath() + "-wal");

                // The WAL copy is made only when a -wal file sits next to the database; the main
                // file is always copied.
                if (originWalFile.exists()) {
                    DeviceInfo.copyFile(originWalFile, copiedWalFile);
                }
                DeviceInfo.copyFile(origin, copiedDbFile);
                break;
            default:
                uri.toString();
                break;
        }

        // On Android's SQLite cursor, getCount runs the query and fills the cursor's window before
        // the cursor is returned.
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Only INITIALISED_PATH has an effect, and the method always returns null. Clients use this
     * insert to trigger setup, then learn that setup is done through a change notification on the
     * same URI.
     */
    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        uri.toString();
        if (values != null) {
            values.toString();
        }

        int code = uriMatcher.match(uri);
        if (!ready && code != INITIALISED_PATH) {
            return null;
        }

        switch (code) {
            case INITIALISED_PATH:
                // There are three cases. Not ready and not upgrading starts setup. Ready only
                // re-runs ensureInitialised and notifies. Not ready while upgrading does nothing,
                // because the pending task will call onReady when it finishes.
                if (!ready && !upgrading) {
                    // Sets ready, runs the per-process subclass setup, then notifies observers of
                    // the initialised URI so waiting clients can go ahead.
                    final ReadyCallback readyCallback = new ReadyCallback() {
                        @Override
                        public final void onReady() {
                            markReady();
                            ensureInitialised();
                            getContext().getContentResolver().notifyChange(uri, null);
                        }
                    };

                    final Context context = getContext();
                    final String newConfigVersion = DeviceInfo.getAppVersionName(context);

                    // Setup work runs only when the running app version differs from the one last
                    // saved. When they match, the block is skipped and onReady is called below
                    // without opening the database here.
                    if (configChanged(newConfigVersion)) {

                        TbirdOpenHelper.moveLegacyDatabases(context);

                        initDatabase(context);

                        final EngineConfig engineConfig = EngineConfig.load(context);
                        // For example, a database version of 6010 and a config version of 3 give
                        // "6010-3". The stored default "" never matches, because the formatted
                        // value always contains a hyphen.
                        String thisDbAndConfigVersion = String.format("%s-%s",
                                CollectorConfig.databaseVersion, engineConfig.configVersion);
                        String lastDbAndConfigVersion = prefs.getString(
                                "last_db_and_config_version", "");

                        if (!lastDbAndConfigVersion.equals(thisDbAndConfigVersion)) {
                            // Set before execute so the check further down skips the synchronous
                            // onReady; the task calls onReady itself once it is done.
                            upgrading = true;
                            new UpgradeTask(new ConfigCallback() {
                                @Override
                                public final void onConfigSaved() {
                                    KeyValueStore store = SqliteReportStore.getInstance();
                                    int savedConfigVersion = store.getInt(
                                            "engine_config_version", -1);

                                    // A missing key reads as -1, so the first run always saves.
                                    // The config is saved only when the stored version is lower;
                                    // an equal or higher stored version is left alone.
                                    if (savedConfigVersion < engineConfig.configVersion) {
                                        int lastConfigVersion = engineConfig.configVersion;

                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("reporting_domains", new JSONArray(engineConfig.reportingDomains));
                                            jsonObject.put("reporting_https_port", engineConfig.reportingHttpsPort);
                                            jsonObject.put("market_id", engineConfig.marketId);
                                            jsonObject.put("product_distributor", engineConfig.productDistributor);
                                            jsonObject.put("app_flavor", engineConfig.appFlavor);
                                            jsonObject.put("is_beta", engineConfig.isBeta);
                                            jsonObject.put("app_tag", engineConfig.appTag);
                                            jsonObject.put("api_app_id", engineConfig.apiAppId);
                                            jsonObject.put("api_package_name", engineConfig.apiPackageName);
                                            jsonObject.put("smart_sense_server", engineConfig.smartSenseServer);
                                            jsonObject.put("smart_sense_port", engineConfig.smartSensePort);
                                            jsonObject.put("smart_sense_common_server", engineConfig.smartSenseCommonServer);
                                            jsonObject.put("smart_sense_common_port", engineConfig.smartSenseCommonPort);
                                            jsonObject.put("use_crashlytics", engineConfig.useCrashlytics);
                                            jsonObject.put("collect_app_days_running", engineConfig.collectAppDaysRunning);
                                            jsonObject.put("should_sync_consent", engineConfig.shouldSyncConsent);
                                            jsonObject.put("external_content_providers", new JSONArray(engineConfig.contentProviders));
                                            jsonObject.put("config_version", engineConfig.configVersion);

                                            // Both writes come after every put, so a JSONException
                                            // while the object is being built leaves the stored
                                            // version and the JSON unchanged.
                                            store.putPersistentValue(
                                                    "engine_config_version",
                                                    Integer.toString(engineConfig.configVersion));

                                            store.putPersistentValue("engine_config", jsonObject.toString());
                                        } catch (JSONException ex) {
                                            ex.getMessage();
                                        }

                                        engineConfig.toString();
                                    }

                                    // initIdentity also saves the client version, so the next
                                    // onCreate sees no change and marks ready without going
                                    // through insert.
                                    initIdentity(context, store, newConfigVersion);

                                    readyCallback.onReady();
                                }
                            }).execute(database);
                        } else {
                            // Versions match, so there is no background work. The identity is
                            // recorded on this thread, and because upgrading stays false, onReady
                            // runs just below.
                            initIdentity(context, SqliteReportStore.getInstance(), newConfigVersion);
                        }
                    }

                    if (!upgrading) {
                        readyCallback.onReady();
                    }

                } else if (ready) {
                    // Once ready, repeated inserts only make sure onInitialise has run and notify
                    // observers again.
                    ensureInitialised();
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            default:
                uri.toString();
                break;
        }

        return null;
    }

    /**
     * Clears upgrading in the same step, which lets a later insert on the initialised path take
     * the ready branch.
     */
    static void markReady() {
        ready = true;
        upgrading = false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
     * separator stops a sibling such as "backup2" from matching "backup". If resolution throws,
     * the file is treated as outside the directory.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the report store as "tb.db" at the collector's database version, then takes its helper
     * as this provider's database.
     */
    private void initDatabase(Context context) {
        SqliteReportStore.getInstance().init(context,
                "tb.db", CollectorConfig.databaseVersion);
        database = SqliteReportStore.getInstance().daos;
    }

    /**
     * A missing key reads as "", so any non-empty version name counts as changed on the first run.
     */
    private static boolean configChanged(String versionName) {
        return !prefs.getString("config_from_client_version", "")
                .equals(versionName);
    }

    /**
     * A GUID is written only when the report store has none. It reuses the one in the default
     * shared preferences if there is one, otherwise generates a new one. The client version is
     * then saved with commit, which writes synchronously before onReady runs.
     */
    @SuppressLint("ApplySharedPref")
    @CallSuper
    public void initIdentity(Context context, KeyValueStore util, String versionName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String guid = preferences.getString("guid", "");

        if (SqliteReportStore.getInstance().getString("guid", "").isEmpty()) {

            // The generated GUID is 16 hex characters from a random UUID with its hyphens removed,
            // followed by the current epoch milliseconds padded to 16 digits. For example,
            // 1234567890123 becomes "0001234567890123", giving a 32-character GUID.
            if (guid == null || guid.isEmpty()) {
                // Generate 16 random characters
                String uuid = UUID.randomUUID()
                        .toString()
                        .replaceAll("-", "")
                        .substring(0, 16);

                // Generate current time
                NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
                // Grouping is turned off so no separators appear. The English locale keeps the
                // digits ASCII, and the minimum of 16 integer digits already pads with zeros, so
                // the loop below only acts if formatting returns fewer characters.
                nf.setGroupingUsed(false);
                nf.setMinimumIntegerDigits(16);
                StringBuilder currentTime = new StringBuilder(nf.format(System.currentTimeMillis()));

                // Left-pad the time to 16 digits
                while (currentTime.length() < 16) {
                    currentTime.insert(0, "0");
                }

                guid = String.format("%s%s", uuid, currentTime);
            }

            // Fallback value for an empty GUID
            if (guid.isEmpty()) {
                guid = "U/A";
            }

            SqliteReportStore.getInstance().putPersistentValue("guid", guid);
        }

        if (versionName != null) {
            prefs.edit().putString("config_from_client_version", versionName).commit();
        }
    }

    /**
     * Subclass setup that runs once per process through ensureInitialised, after ready has been
     * set.
     */
    protected abstract void onInitialise();

    /**
     * Called with type 1 from query and type 2 from update; returning false refuses the request
     * without reporting an error.
     */
    protected abstract boolean checkAccess(String key, int type);

    /**
     * synchronized so two callers on this instance cannot both see initialised as false and run
     * onInitialise twice.
     */
    protected final synchronized void ensureInitialised() {
        if (!initialised) {
            // note that this ensures that our initialisation code is only ever performed
            // once per process rather than once per instance of this class.
            onInitialise();
            initialised = true;
        }
    }

    /**
     * Resets the static flags, loads the private preferences, registers the URI paths and, when
     * the version has not changed, opens the database straight away. It always returns true, even
     * when setup is deferred.
     */
    @Override
    @CallSuper
    public boolean onCreate() {
        ready = false;
        upgrading = false;
        initialised = false;

        final Context context = getContext();

        // Throwing here makes provider creation fail rather than continue without preferences or
        // an authority.
        if (context == null) {
            throw new IllegalStateException("Context is null, can't initialize ContentProvider");
        }

        prefs = context.getSharedPreferences("remote.process.shared.prefs",
                Context.MODE_PRIVATE);

        authority = ProviderHelper.getAuthority(context);

        uriMatcher.addURI(authority, "persistent_context_path", PERSISTENT_CONTEXT_PATH);
        uriMatcher.addURI(authority, "data_consent_path", DATA_CONSENT_PATH);
        uriMatcher.addURI(authority, "content_provider_initialised", INITIALISED_PATH);
        uriMatcher.addURI(authority, "dump_database", DUMP_DATABASE_PATH);


        final Context finalContext = getContext();
        String newConfigVersion = DeviceInfo.getAppVersionName(finalContext);
        // Fast path: when the version is unchanged there is no upgrade or identity work, so the
        // provider is usable at once. Otherwise it stays not ready until a client inserts on the
        // initialised path.
        if (!ready && !upgrading && !configChanged(newConfigVersion)) {

            initDatabase(finalContext);

            markReady();
        }

        return true;
    }

    /**
     * Handles only the persistent-context path. It needs exactly one key argument,
     * checkAccess(key, 2) to allow it, and values holding exactly that one key. It returns 1 when
     * the store reports a write and 0 in every other case.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        uri.toString();
        if (selectionArgs != null) {
            Arrays.toString(selectionArgs);
        }

        if (values != null) {
            values.toString();
        }

        if (!ready) {
            return 0;
        }

        int rowsUpdated = 0;

        switch (uriMatcher.match(uri)) {
            case PERSISTENT_CONTEXT_PATH:
                if (selectionArgs == null
                        || selectionArgs.length != 1
                        || !checkAccess(selectionArgs[0], 2)
                        || values == null
                        || values.size() != 1
                        || !values.containsKey(selectionArgs[0])) {
                    uri.toString();
                    if (selectionArgs != null) {
                        Arrays.toString(selectionArgs);
                    }
                    if (values != null) {
                        values.toString();
                    }
                    break;
                }

                SqliteReportStore store = SqliteReportStore.getInstance();
                // The store's boolean result becomes the row count: true gives 1, false gives 0.
                rowsUpdated = store.putPersistentValue(selectionArgs[0], values.getAsString(selectionArgs[0]))
                        ? 1 : 0;

                if (rowsUpdated > 0) {
                    // A change to the local data-consent key also notifies observers of the
                    // data-consent URI, besides the URI that was updated.
                    if (selectionArgs[0].equals("data_consent_local")) {
                        getContext().getContentResolver().notifyChange(
                                Uri.withAppendedPath(ProviderHelper.getBaseUri(getContext()),
                                        "data_consent_path"),
                                null);
                    }

                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            default:
                uri.toString();
                break;
        }

        return rowsUpdated;
    }
}
