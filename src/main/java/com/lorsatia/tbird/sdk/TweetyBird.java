/*
 * Gives apps static entry points to initialize the SDK and to start or stop collection consent.
 * init registers the consent observer and starts provider setup in TweetyBirdState, then fires the
 * ready callback at once or queues it until the provider reports readiness. start and stop both go
 * through setConsent, which edits the local consent record and hands it to syncConsent to be
 * persisted. init, start and stop do nothing when InitGuard refuses the context.
 */
package com.lorsatia.tbird.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsatia.tbird.core.components.provider.ProviderHelper;
import com.lorsatia.tbird.core.support.DeviceFlags;
import com.lorsatia.tbird.sdk.callback.ITweetyBirdCallback;
import com.lorsatia.tbird.sdk.callback.IValueUpdateCallback;
import com.lorsatia.tbird.sdk.collection.CollectionControllerBase;
import com.lorsatia.tbird.sdk.consent2.DataConsentState;
import com.lorsatia.tbird.sdk.util.InitGuard;

public abstract class TweetyBird extends TweetyBirdState {
    /**
     * loadConsent never returns null, so a null state here only means the SDK is not initialized
     * yet, and the callback then gets updateFailed. On success the steps run in order: appConsent
     * becomes 2 for true or 1 for false, the device MCC is stamped, explicitConsent is cleared,
     * consent_version 1 is committed, and syncConsent writes the record if its serialized form
     * changed.
     */
    private static void setConsent(@NonNull Context context, boolean z, @Nullable IValueUpdateCallback iValueUpdateCallback) {
        DataConsentState loadConsent;
        if (TweetyBirdState.initialized) {
            loadConsent = TweetyBirdState.loadConsent(context, "data_consent_local");
        } else {
            loadConsent = null;
        }
        if (loadConsent == null) {
            if (iValueUpdateCallback != null) {
                iValueUpdateCallback.updateFailed();
                return;
            }
            return;
        }
        loadConsent.appConsent = z ? 2 : 1;
        loadConsent.setConsentMcc(DeviceFlags.getMcc(context));
        loadConsent.explicitConsent = false;
        saveConsentVersion(context);
        syncConsent(context, loadConsent, iValueUpdateCallback);
    }

    /**
     * Reads the guid through ProviderHelper's persistent store, so the result can be null.
     */
    @Nullable
    public static String fetchGuid(@NonNull Context context) {
        return ProviderHelper.getPersistentContextPath(context, "guid");
    }

    /**
     * Uses the current TweetyBirdState.timeout, which is 10000 until an overload with an explicit
     * value replaces it.
     */
    public static void init(@NonNull Context context) {
        init(context, TweetyBirdState.timeout);
    }

    public static void init(@NonNull Context context, int i) {
        init(context, i, null);
    }

    /**
     * The timeout is stored even when InitGuard refuses the context. If initialize returns false,
     * onReady fires immediately. If it returns true, the callback goes to registerCallback, which
     * fires it when the provider reports readiness. initialize can throw SecurityException, and
     * the consent observer is registered before that happens.
     */
    public static void init(@NonNull Context context, int i, @Nullable ITweetyBirdCallback iTweetyBirdCallback) {
        TweetyBirdState.timeout = i;
        if (InitGuard.isAllowed(context)) {
            if (CollectionControllerBase.isEnabled()) {
                registerConsentObserver(context);
                if (!initialize(context, "")) {
                    if (iTweetyBirdCallback != null) {
                        iTweetyBirdCallback.onReady();
                        return;
                    }
                    return;
                }
                if (iTweetyBirdCallback != null) {
                    registerCallback(iTweetyBirdCallback);
                    return;
                }
                return;
            }
            if (iTweetyBirdCallback != null) {
                iTweetyBirdCallback.onReady();
            }
        }
    }

    public static void init(@NonNull Context context, @Nullable ITweetyBirdCallback iTweetyBirdCallback) {
        init(context, TweetyBirdState.timeout, iTweetyBirdCallback);
    }

    public static boolean isInitialized() {
        if (CollectionControllerBase.isEnabled()) {
            return TweetyBirdState.initialized;
        }
        return true;
    }

    /**
     * The consent counts as started only when the stored local record has appConsent 2, the value
     * start writes. A missing record gives loadConsent's default state.
     */
    public static boolean isStarted(@NonNull Context context) {
        if (CollectionControllerBase.isEnabled()) {
            return loadConsent(context, "data_consent_local").appConsent == 2;
        }
        return true;
    }

    public static void registerTweetyBirdCallback(@NonNull ITweetyBirdCallback iTweetyBirdCallback) {
        if (CollectionControllerBase.isEnabled()) {
            registerCallback(iTweetyBirdCallback);
        } else {
            iTweetyBirdCallback.onReady();
        }
    }

    public static void start(@NonNull Context context) {
        start(context, null);
    }

    /**
     * When InitGuard refuses the context, the callback is never invoked.
     */
    public static void start(@NonNull Context context, @Nullable IValueUpdateCallback iValueUpdateCallback) {
        if (InitGuard.isAllowed(context)) {
            if (CollectionControllerBase.isEnabled()) {
                setConsent(context, true, iValueUpdateCallback);
            } else if (iValueUpdateCallback != null) {
                iValueUpdateCallback.updateSucceeded();
            }
        }
    }

    public static void stop(@NonNull Context context) {
        stop(context, null);
    }

    public static void stop(@NonNull Context context, @Nullable IValueUpdateCallback iValueUpdateCallback) {
        if (InitGuard.isAllowed(context)) {
            if (CollectionControllerBase.isEnabled()) {
                setConsent(context, false, iValueUpdateCallback);
            } else if (iValueUpdateCallback != null) {
                iValueUpdateCallback.updateSucceeded();
            }
        }
    }

    /**
     * This locks the same list that registerCallback and the readiness handler use, so a removal
     * cannot interleave with the queue being drained.
     */
    public static void unregisterTweetyBirdCallback(@NonNull ITweetyBirdCallback iTweetyBirdCallback) {
        if (CollectionControllerBase.isEnabled()) {
            synchronized (TweetyBirdState.callbacks) {
                TweetyBirdState.callbacks.remove(iTweetyBirdCallback);
            }
        }
    }
}
