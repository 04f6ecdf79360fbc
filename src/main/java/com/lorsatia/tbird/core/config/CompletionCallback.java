package com.lorsatia.tbird.core.config;

public interface CompletionCallback {
    void onSuccess();

    void onFailure();
}
