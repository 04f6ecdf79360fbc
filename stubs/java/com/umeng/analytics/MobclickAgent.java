// Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry here).
// It only logs each call under the tag "UmengStub" and sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("UmengStub", "onEvent " + eventId);
    }

    public static void onResume(Context context) {
        Log.i("UmengStub", "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i("UmengStub", "onPause " + context.getClass().getName());
    }

    public static void onKillProcess(Context context) {
        Log.i("UmengStub", "onKillProcess");
    }
}
