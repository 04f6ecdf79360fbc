/*
 * Runs when the TweetyBird SDK reports it is ready and brings the SDK's running state into line
 * with the share_open flag in the GlobalConfig preferences. When the flag is on, which it is by
 * default when unset, it logs an analytics event and starts the SDK if it is not already started.
 * When the flag is off, it stops the SDK if it is running.
 */
package com.dalnolin.pseudo.ui;

import android.content.Context;
import android.util.Log;

import com.lorsatia.tbird.sdk.TweetyBird;
import com.lorsatia.tbird.sdk.callback.ITweetyBirdCallback;
import com.dalnolin.pseudo.internal.ParamChecks;
import com.dalnolin.pseudo.strings.StringUtils;
import com.zenvivel.umlibrary.UMPostUtils;
import com.orange.onekeylockscreen.MainActivity;

public final class TweetyBirdReadyCallback implements ITweetyBirdCallback {
    public final MainActivity activity;

    public TweetyBirdReadyCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReady() {
        MainActivity activity = this.activity;
        ParamChecks.checkParameterNotNull(activity, "this$0");
        Log.e("annie", "registerTweetyBirdCallback");
        Context applicationContext = activity.getApplicationContext();
        ParamChecks.checkExpressionNotNull(applicationContext, "getApplicationContext(...)");
        if (applicationContext.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE).getBoolean("share_open", true)) {
            Log.e("annie", StringUtils.newBuilder("annieIsStarted=").append(TweetyBird.isStarted(activity.getApplication())).toString());
            Context applicationContext2 = activity.getApplicationContext();
            ParamChecks.checkExpressionNotNull(applicationContext2, "getApplicationContext(...)");
            // The share_annie_open event is logged on every ready callback while the flag is on,
            // even when the SDK is already running.
            UMPostUtils.INSTANCE.onEvent(applicationContext2, "share_annie_open");
            // Checking isStarted first avoids calling start a second time on an SDK that is
            // already running.
            if (!TweetyBird.isStarted(activity.getApplication())) {
                TweetyBird.start(activity.getApplication(), new TweetyBirdStartCallback(activity));
                return;
            }
            return;
        }
        // With the flag off, stop is requested only for an SDK that reports it is started, and a
        // stopped SDK is left alone.
        if (TweetyBird.isStarted(activity.getApplication())) {
            TweetyBird.stop(activity.getApplication(), new TweetyBirdStopCallback(activity));
        }
    }
}
