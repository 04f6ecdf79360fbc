package com.dalnolin.pseudo.ui;

import android.app.Application;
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
        int placeholder = MainActivity.placeholder;
        ParamChecks.checkParameterNotNull(activity, "this$0");
        Log.e("annie", "registerTweetyBirdCallback");
        Context applicationContext = activity.getApplicationContext();
        ParamChecks.checkExpressionNotNull(applicationContext, "getApplicationContext(...)");
        // share_open defaults to true, so with no stored value sharing counts as enabled and
        // TweetyBird gets started.
        if (applicationContext.getSharedPreferences("GlobalConfig", 0).getBoolean("share_open", true)) {
            Application application = activity.getApplication();
            Log.e("annie", StringUtils.newBuilder("annieIsStarted=").append(TweetyBird.isStarted(application)).toString());
            UMPostUtils uMPostUtils = UMPostUtils.INSTANCE;
            Context applicationContext2 = activity.getApplicationContext();
            ParamChecks.checkExpressionNotNull(applicationContext2, "getApplicationContext(...)");
            uMPostUtils.onEvent(applicationContext2, "share_annie_open");
            Application application2 = activity.getApplication();
            // Start only when TweetyBird is not already running, so a repeated onReady neither
            // starts it twice nor resends the start.
            if (!TweetyBird.isStarted(application2)) {
                Application application3 = activity.getApplication();
                TweetyBird.start(application3, new TweetyBirdStartCallback(activity));
                return;
            }
            return;
        }
        // When sharing is off, stop TweetyBird, but only if it is running.
        Application application4 = activity.getApplication();
        if (TweetyBird.isStarted(application4)) {
            Application application5 = activity.getApplication();
            TweetyBird.stop(application5, new TweetyBirdStopCallback(activity));
        }
    }
}
