package com.lorsatia.tbird.core.components.api;

public interface ApiCallback {
    boolean onResponse(int code, byte[] data);

    void onFailure(int code, byte[] data);
}
