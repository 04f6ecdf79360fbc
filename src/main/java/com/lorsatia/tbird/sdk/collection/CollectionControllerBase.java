/*
 * Caches the engine configuration read from the provider and reports whether collection is
 * enabled, which isEnabled answers with true.
 */
package com.lorsatia.tbird.sdk.collection;

import android.content.Context;
import android.content.Intent;

import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.components.provider.ProviderHelper;

public class CollectionControllerBase {
    private static EngineConfig engine = null;
    protected static String tag = "TBCollectionController";

    /**
     * Loads the config on first use. When no engine_config value is stored, engine stays null,
     * null is returned, and the next call retries the load.
     */
    public static synchronized EngineConfig getEngine(Context context) {
        EngineConfig engineConfig;
        synchronized (CollectionControllerBase.class) {
            if (engine == null) {
                loadEngine(context);
            }
            engineConfig = engine;
        }
        return engineConfig;
    }

    public static void handleDebugIntent(Intent intent) {
        if (intent.getAction() != null) {
            intent.getAction().equals("com.lorsatia.tbird.DEBUG_COMMANDS");
        }
    }

    public static boolean isEnabled() {
        return true;
    }

    private static synchronized void loadEngine(Context context) {
        String persistentContextPath = ProviderHelper.getPersistentContextPath(context, "engine_config");
        if (persistentContextPath != null) {
            engine = new EngineConfig(context, persistentContextPath);
        }
        if (engine != null) {
            engine.toString();
        }
    }
}
