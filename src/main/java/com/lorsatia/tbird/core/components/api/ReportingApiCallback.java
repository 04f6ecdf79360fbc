/*
 * Adapts an OkHttp Callback to ResponseCallback: a response with a body passes its status code and
 * full bytes, while a transport failure, a missing body or an error reading it becomes statusCode
 * -1 with a null array.
 */
package com.lorsatia.tbird.core.components.api;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ReportingApiCallback implements Callback {
    private static final String TAG = "ReportingApiCallback";
    private ResponseCallback apiCallback;

    public ReportingApiCallback(ResponseCallback apiCallback) {
        this.apiCallback = apiCallback;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        e.getMessage();
        apiCallback.onResponse(-1, null);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        try {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // Any status is passed through here, error codes included.
                apiCallback.onResponse(response.code(), responseBody.bytes());
            } else {
                apiCallback.onResponse(-1, null);
            }
        } catch (IOException e) {
            apiCallback.onResponse(-1, null);
        }
    }
}
