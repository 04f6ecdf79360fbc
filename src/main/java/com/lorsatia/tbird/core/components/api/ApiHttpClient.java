/*
 * Holds an OkHttp client with an auth source, URL and timeout value, and adds helpers to copy a
 * header map onto a request builder, build a client with fixed timeouts, and cancel or stop work
 * on the stored client.
 */
package com.lorsatia.tbird.core.components.api;

import com.lorsatia.tbird.core.support.DigestUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ApiHttpClient {
    public static final String ENCODED_CONSTANT = DigestUtils.xorDecode(new byte[]{});
    public OkHttpClient client;
    public URL url;
    public AuthSource listener;
    public int timeout;

    public ApiHttpClient(AuthSource listener, int timeout) {
        this.listener = listener;
        this.timeout = timeout;
    }

    /**
     * addHeader appends, so a name already on the builder keeps its earlier value as well; a null
     * map adds nothing.
     */
    public static void addHeaders(Request.Builder requestBuilder, HashMap<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    public final void cancelAll() {
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    public final void shutdown() {
        if (client != null) {
            client.dispatcher().executorService().shutdown();
        }
    }

    /**
     * Returns a new client on each call and does not store it in the client field, so cancelAll
     * and shutdown act only on whatever was assigned there.
     */
    public final OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);

        return builder.build();
    }
}
