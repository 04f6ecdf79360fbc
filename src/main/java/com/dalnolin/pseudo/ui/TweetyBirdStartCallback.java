package com.dalnolin.pseudo.ui;

import android.util.Log;

import com.lorsatia.tbird.sdk.callback.IValueUpdateCallback;
import com.orange.onekeylockscreen.MainActivity;

/**
 * Logs how TweetyBird.start ended, under the tag TweetyBirdReadyCallback uses.
 */
public final class TweetyBirdStartCallback implements IValueUpdateCallback {
    public final MainActivity activity;

    public TweetyBirdStartCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void updateFailed() {
        Log.e("annie", "TweetyBird start failed");
    }

    @Override
    public final void updateSucceeded() {
        Log.e("annie", "TweetyBird start succeeded");
    }
}
