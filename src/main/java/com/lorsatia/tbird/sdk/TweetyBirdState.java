/*
 * Holds the static state behind the public API: the queue of ready callbacks, the initialized
 * flag, the init timeout and lazily created helpers. initialize checks the required permissions,
 * saves the guid and starts the provider. When the provider reports a URI change, initialized
 * becomes true, queued callbacks are drained and a debug-command receiver is registered. Consent
 * records are stored in the provider under keys such as data_consent_local, and a ContentObserver
 * on the consent path reroutes collection whenever they change.
 */
package com.lorsatia.tbird.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.lorsatia.tbird.core.config.CompletionCallback;
import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.components.provider.ProviderHelper;
import com.lorsatia.tbird.core.components.provider.UriCallback;
import com.lorsatia.tbird.core.support.PermissionChecker;
import com.lorsatia.tbird.sdk.broadcastreceiver.TweetyBirdBroadcastReceiver;
import com.lorsatia.tbird.sdk.callback.ITweetyBirdCallback;
import com.lorsatia.tbird.sdk.callback.IValueUpdateCallback;
import com.lorsatia.tbird.sdk.collection.CollectionControllerBase;
import com.lorsatia.tbird.sdk.collection.CollectionRouter;
import com.lorsatia.tbird.sdk.consent2.DataConsentState;

import java.util.ArrayList;
import java.util.List;

public abstract class TweetyBirdState {
    /**
     * Holds callbacks waiting for readiness. Every access synchronizes on this list, and it is
     * emptied once readiness fires.
     */
    static final List<ITweetyBirdCallback> callbacks = new ArrayList<>();
    /**
     * Set to true only inside the provider's change callback, while the callbacks lock is held.
     */
    static boolean initialized;
    private static PermissionChecker permissionChecker;
    private static ConsentObserver consentObserver;
    /**
     * Each TweetyBird.init call that passes a value overwrites this.
     */
    public static int timeout = 10000;

    static final class ConsentObserver extends ContentObserver {

        private Context context;

        ConsentObserver(Handler handler, Context context2) {
            super(handler);
            this.context = context2;
        }

        /**
         * Runs for any change under the observed URI. It loads both the local and the remote
         * consent record and lets CollectionRouter decide two things: whether to schedule a
         * consent sync, based on the engine's shouldSyncConsent, and whether collection jobs run.
         */
        @Override
        public final void onChange(boolean z, Uri uri) {
            uri.toString();
            DataConsentState loadConsent = TweetyBirdState.loadConsent(this.context, "data_consent_local");
            DataConsentState loadConsent2 = TweetyBirdState.loadConsent(this.context, "data_consent_remote");
            EngineConfig engine = CollectionControllerBase.getEngine(this.context);
            CollectionRouter.dispatch(this.context, engine.shouldSyncConsent, loadConsent, loadConsent2);
            uri.toString();
        }
    }

    TweetyBirdState() {
    }

    /**
     * commit() writes synchronously, so the version is stored before syncConsent runs.
     * ConsentSyncClient reads it back for request headers and falls back to 0 when it is absent.
     */
    @SuppressLint({"ApplySharedPref"})
    protected static synchronized void saveConsentVersion(@NonNull Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("consent_version", 1).commit();
    }

    /**
     * Compares the serialized state with the value stored under data_consent_local. An identical
     * string skips the write and reports success at once. Otherwise the write is issued, and its
     * outcome reaches the callback only when a callback was given.
     */
    static void syncConsent(@NonNull Context context, @NonNull DataConsentState aVar, @Nullable final IValueUpdateCallback iValueUpdateCallback) {
        aVar.toString();
        String storageString = aVar.toStorageString();
        if (!storageString.equals(ProviderHelper.getPersistentContextPath(context, "data_consent_local"))) {
            if (iValueUpdateCallback == null) {
                ProviderHelper.putPersistentContextPath(context, "data_consent_local", storageString, null);
            } else {
                ProviderHelper.putPersistentContextPath(context, "data_consent_local", storageString, new CompletionCallback() {
                    @Override
                    public final void onFailure() {
                        if (iValueUpdateCallback != null) {
                            iValueUpdateCallback.updateFailed();
                        }
                    }

                    @Override
                    public final void onSuccess() {
                        if (iValueUpdateCallback != null) {
                            iValueUpdateCallback.updateSucceeded();
                        }
                    }
                });
            }
        } else if (iValueUpdateCallback != null) {
            iValueUpdateCallback.updateSucceeded();
        }
    }

    /**
     * The initialized check and the add happen under one lock. A callback registered while
     * readiness fires is therefore either called directly or drained with the queue, and never
     * left behind.
     */
    static void registerCallback(@NonNull ITweetyBirdCallback iTweetyBirdCallback) {
        synchronized (callbacks) {
            if (initialized) {
                iTweetyBirdCallback.onReady();
            } else {
                callbacks.add(iTweetyBirdCallback);
            }
        }
    }

    @SuppressLint({"ApplySharedPref"})
    private static synchronized void saveGuid(@NonNull String str, @NonNull Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("guid", str).commit();
    }

    /**
     * Returns true at once when already initialized. Otherwise every flag must be fully set in the
     * permission mask. For example, a mask of 4097 passes both checks, while a mask of 1 fails the
     * 4096 check and throws before the guid is saved or the provider started. initialized stays
     * false until the provider's callback runs, so calls made before then repeat the whole
     * sequence.
     */
    @RequiresApi(api = 21)
    static boolean initialize(@NonNull final Context context, @NonNull String str) {
        boolean z;
        if (!initialized) {
            PermissionChecker checker = getPermissionChecker(context);
            ArrayList<Long> arrayList = new ArrayList<>();
            arrayList.add(Long.valueOf(1L));
            arrayList.add(Long.valueOf(4096L));
            // Every required permission flag has to be granted
            for (Long flag : arrayList) {
                long longValue = flag;
                if ((checker.permissionMask(context) & longValue) != longValue) {
                    throw new SecurityException("TweetyBird is missing a required permission. Please make sure to include all the required permissions in the Android Manifest.");
                }
            }
            saveGuid(str, context);
            z = ProviderHelper.initProvider(context, new Handler(context.getMainLooper()), new UriCallback() {
                @Override
                @SuppressLint({"NewApi"})
                public final void onUriChanged(Uri uri) {
                    // Sets the flag and drains the queue under the lock registerCallback uses,
                    // then clears the list so each queued callback fires once.
                    synchronized (TweetyBirdState.callbacks) {
                        TweetyBirdState.initialized = true;
                        for (ITweetyBirdCallback onReady : TweetyBirdState.callbacks) {
                            onReady.onReady();
                        }
                        TweetyBirdState.callbacks.clear();
                    }
                    TweetyBirdBroadcastReceiver tweetyBirdBroadcastReceiver = new TweetyBirdBroadcastReceiver();
                    IntentFilter intentFilter = new IntentFilter("com.lorsatia.tbird.DEBUG_COMMANDS");
                    // RECEIVER_NOT_EXPORTED means other apps cannot deliver the debug-command
                    // action to this receiver.
                    ContextCompat.registerReceiver(context, tweetyBirdBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                }
            });
        } else {
            z = true;
        }
        return z;
    }

    @NonNull
    static DataConsentState loadConsent(Context context, String str) {
        String a2 = ProviderHelper.getPersistentContextPath(context, str);
        if (a2 != null) {
            return new DataConsentState(a2);
        }
        return new DataConsentState();
    }

    static void registerConsentObserver(Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        Uri withAppendedPath = Uri.withAppendedPath(ProviderHelper.getBaseUri(context), "data_consent_path");
        // Watches the path and its descendants on the main thread and keeps the application
        // context. Only the first call adds the observer.
        if (consentObserver == null) {
            consentObserver = new ConsentObserver(handler, context.getApplicationContext());
            context.getContentResolver().registerContentObserver(withAppendedPath, true, consentObserver);
        }
    }

    /**
     * Built once from the package's own PackageInfo, including its requested permissions. If the
     * lookup fails, the cache stays null, null is returned, and the next call tries again.
     */
    private static PermissionChecker getPermissionChecker(@NonNull Context context) {
        if (permissionChecker == null) {
            try {
                String packageName = context.getPackageName();
                permissionChecker = new PermissionChecker(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS), packageName, null);
            } catch (PackageManager.NameNotFoundException e) {
                e.getMessage();
            }
        }
        return permissionChecker;
    }
}
