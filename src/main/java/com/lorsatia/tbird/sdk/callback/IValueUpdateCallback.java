package com.lorsatia.tbird.sdk.callback;

public interface IValueUpdateCallback {
    void updateFailed();

    void updateSucceeded();
}
