/*
 * One-method callback that receives a status code and raw body bytes, which may be null.
 */
package com.lorsatia.tbird.core.components.api;

import androidx.annotation.Nullable;

public interface ResponseCallback {
    void onResponse(int statusCode, @Nullable byte[] response);
}
