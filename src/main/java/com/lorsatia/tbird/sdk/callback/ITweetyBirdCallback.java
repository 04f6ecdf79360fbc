package com.lorsatia.tbird.sdk.callback;

public interface ITweetyBirdCallback {
    void onReady();
}
