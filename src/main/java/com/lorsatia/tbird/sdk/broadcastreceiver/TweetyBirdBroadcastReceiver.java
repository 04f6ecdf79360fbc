/*
 * Receives a broadcast and, only when collection is enabled, initialises the shared provider with
 * a Handler on the main looper. From the provider's URI-change callback it passes the received
 * intent to CollectionControllerBase.handleDebugIntent.
 */
package com.lorsatia.tbird.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.lorsatia.tbird.core.components.provider.ProviderHelper;
import com.lorsatia.tbird.core.components.provider.UriCallback;
import com.lorsatia.tbird.sdk.collection.CollectionControllerBase;

public class TweetyBirdBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        intent.getAction();

        // This check comes first, so a disabled collector returns without touching the provider.
        if (!CollectionControllerBase.isEnabled()) {
            return;
        }

        ProviderHelper.initProvider(context, new Handler(context.getMainLooper()), new UriCallback() {
            @Override
            public final void onUriChanged(Uri uri) {
                CollectionControllerBase.handleDebugIntent(intent);
            }
        });
    }
}
