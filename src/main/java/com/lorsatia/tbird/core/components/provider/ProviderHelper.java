/*
 * Talks to the app's own content provider, whose authority is the package name plus
 * ".tb.provider", through paths under one cached base Uri. It reads and writes values under
 * "persistent_context_path" and starts an initialisation handshake by inserting into
 * "content_provider_initialised" while a one-shot observer waits for a change there.
 */
package com.lorsatia.tbird.core.components.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsatia.tbird.core.config.CompletionCallback;
import com.lorsatia.tbird.core.support.CrashReporter;

/**
 * Helper for interacting with the SDK API providers.
 */
public final class ProviderHelper {
    /**
     * Cached on first use, like baseUri, so the Context given on the first call fixes the Uri for
     * the whole process.
     */
    private static Uri initialisedUri;
    private static Uri baseUri;

    /**
     * Retries only while query returns null, sleeping 50 ms each time; after 20 null results,
     * about 1000 ms of sleep, it returns null.
     */
    private static Cursor queryWithRetry(Context context, @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor c = null;
        int numTries = 0;
        int sleepInt = 50;
        int maxTries = 20;
        while (c == null && numTries < maxTries) {
            try {
                c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
                if (c == null) {
                    numTries++;

                    Thread.sleep(sleepInt);
                }
            } catch (InterruptedException e) {
                e.getMessage();
            }

        }
        return c;
    }

    private static Uri buildAuthorityUri(String authority) {
        return Uri.parse("content://".concat(authority));
    }

    public static String getAuthority(Context context) {
        return context.getPackageName().concat(".tb.provider");
    }

    public static String getPersistentContextPath(Context context, String key) {
        String val = null;

        // The key is sent as a selection argument with a null selection, leaving row choice to the
        // provider; the first row's "value" column is returned, or null for a null or empty
        // cursor.
        Cursor cursor = queryWithRetry(context, Uri.withAppendedPath(getBaseUri(context), "persistent_context_path"), null, null, new String[]{key}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        return val;
    }

    /**
     * Without a callback the update runs on the calling thread; with one it runs in an AsyncTask
     * and the callback fires on the main thread.
     */
    public static void putPersistentContextPath(final Context context, final String key, final String val, final CompletionCallback callback) {
        final ContentValues values = new ContentValues();
        values.put(key, val);


        final Uri uri = Uri.withAppendedPath(getBaseUri(context), "persistent_context_path");
        final ContentResolver contentResolver = context.getContentResolver();
        if (callback == null) {
            contentResolver.update(uri, values, null, new String[]{key});
        } else {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    return contentResolver.update(uri, values, null, new String[]{key});
                }

                @Override
                protected void onPostExecute(Integer numberOfUpdates) {
                    // values holds a single key, so only exactly one updated row counts as
                    // success.
                    if (numberOfUpdates == values.size()) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }.execute();
        }
    }

    /**
     * Returns true as soon as the insert returns, before the callback fires; on failure the
     * observer is removed, the error is reported wrapped with the Uri as its message, and false is
     * returned.
     */
    public static boolean initProvider(Context context, Handler handler, UriCallback uriCallback) {
        if (initialisedUri == null) {
            initialisedUri = Uri.withAppendedPath(getBaseUri(context), "content_provider_initialised");
        }
        Uri uri = initialisedUri;

        ContentResolver contentResolver = context.getContentResolver();

        // Observe uri
        OneShotObserver observer = new OneShotObserver(handler, contentResolver, uriCallback);
        // Registered before the insert so a change notified during it is not missed; true also
        // reports changes to Uris below this one.
        contentResolver.registerContentObserver(uri, true, observer);

        // Notify
        ContentValues values = new ContentValues();
        try {
            contentResolver.insert(uri, values);
            return true;
        } catch (Exception e) {
            contentResolver.unregisterContentObserver(observer);
            Exception ex = new Exception(String.valueOf(uri), e);
            CrashReporter.recordException(ex, null);
            return false;
        }
    }

    public static Uri getBaseUri(Context context) {
        if (baseUri == null) {
            baseUri = ProviderHelper.buildAuthorityUri(getAuthority(context));
        }
        return baseUri;
    }

    /**
     * Unregisters itself on the first change and clears its callback, so onUriChanged runs at most
     * once.
     */
    static final class OneShotObserver extends ContentObserver {
        private UriCallback callback;

        private ContentResolver resolver;

        OneShotObserver(Handler handler, ContentResolver contentResolver, UriCallback callback) {
            super(handler);
            this.callback = callback;
            this.resolver = contentResolver;
        }

        @Override
        public final void onChange(boolean selfChange) {
            // This variant carries no Uri, so the callback then receives null.
            onChange(selfChange, null);
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            resolver.unregisterContentObserver(this);
            if (callback != null) {
                callback.onUriChanged(uri);
            }
            callback = null;
        }
    }
}
