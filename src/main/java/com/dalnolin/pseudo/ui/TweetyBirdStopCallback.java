package com.dalnolin.pseudo.ui;

import android.util.Log;

import com.lorsatia.tbird.sdk.callback.IValueUpdateCallback;
import com.orange.onekeylockscreen.MainActivity;

/**
 * Logs how TweetyBird.stop ended, under the tag TweetyBirdReadyCallback uses.
 */
public final class TweetyBirdStopCallback implements IValueUpdateCallback {
    public final MainActivity activity;

    public TweetyBirdStopCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void updateFailed() {
        Log.e("annie", "TweetyBird stop failed");
    }

    @Override
    public final void updateSucceeded() {
        Log.e("annie", "TweetyBird stop succeeded");
    }
}
