/*
 * Runs one blocking HTTP GET or POST over HttpURLConnection and reports the outcome both as a
 * return value and through an ApiCallback. The constructor copies the fields of ApiRequestParams,
 * and for a POST the caller sets requestBody and bodyLength before calling execute. While the call
 * runs, TimeoutScheduler holds a delayed task that calls cancel after readTimeout, which
 * disconnects the connection and makes the blocked call throw.
 */
package com.lorsatia.tbird.core.components.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorsatia.tbird.core.support.DigestUtils;
import com.lorsatia.tbird.core.support.StringUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpRequest {
    private HttpURLConnection connection;
    private boolean cancelled;
    private ApiCallback callback;
    private String protocol;
    private String host;
    private int port;

    private String path;
    private String query;

    private String method;
    private String contentType;
    private String contentEncoding;
    private String authorization;
    private String customHeaderValue;

    private int connectTimeout;
    private int readTimeout;

    private Map<String, String> headers;

    /**
     * A POST reads exactly bodyLength bytes from this stream, which must then be non-null; execute
     * closes it afterwards.
     */
    public DataInputStream requestBody = null;
    public int bodyLength = 0;

    public HttpRequest(ApiRequestParams params, ApiCallback apiCallback) {
        this.port = params.port;
        this.protocol = params.protocol;
        this.host = params.host;
        this.path = params.path;
        this.query = params.query;
        this.method = params.method;
        this.contentType = params.contentType;
        this.contentEncoding = params.contentEncoding;
        this.authorization = params.authorization;
        this.customHeaderValue = params.customHeaderValue;

        this.connectTimeout = params.connectTimeout;
        this.readTimeout = params.readTimeout;

        this.headers = params.headers;

        this.callback = apiCallback;
    }

    /**
     * Returns the HTTP status, 400 when the method is neither GET nor POST or the callback is
     * null, 10003 when a cancelled request fails, otherwise -1 on an exception. Only 200 goes to
     * onResponse; 201 or 204 go to onFailure.
     */
    public final int execute() {
        // Reset so a flag left by an earlier run cannot turn this run's errors into 10003.
        cancelled = false;
        int result = -1;
        String resultData = "";
        DataOutputStream request = null;
        if (callback != null && (StringUtils.equalsNullSafe("GET", method) || StringUtils.equalsNullSafe("POST", method))) {
            final TimeoutScheduler timeoutScheduler = TimeoutScheduler.getInstance();

            try {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(protocol);
                urlBuilder.append("://").append(host).append(":").append(port).append("/").append(path);
                if (!TextUtils.isEmpty(query)) {
                    urlBuilder.append("?").append(query);
                }
                String endpoint = urlBuilder.toString();

                int timeout = connectTimeout;
                connection = null;
                try {
                    URL url = new URL(endpoint);
                    connection = (HttpURLConnection) url.openConnection();

                    // The connectTimeout value covers both connect and read here; readTimeout
                    // instead caps the whole exchange through TimeoutScheduler.
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                } catch (IOException e) {
                    e.getMessage();
                }

                // If opening failed, connection is null and execute ends with -1 and an empty
                // body.
                if (connection != null) {
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    if (!TextUtils.isEmpty(contentEncoding)) {
                        connection.addRequestProperty("Content-Encoding", contentEncoding);
                    }
                    if (!TextUtils.isEmpty(contentType)) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    if (!TextUtils.isEmpty(customHeaderValue)) {
                        connection.setRequestProperty(DigestUtils.xorDecode(new byte[]{}), customHeaderValue);
                    }
                    if (!TextUtils.isEmpty(authorization)) {
                        connection.setRequestProperty("Authorization", authorization);
                    }

                    // Applied after the fixed headers, so an entry with the same name replaces the
                    // value set above.
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }

                    if ("GET".equals(method)) {
                        connection.setRequestMethod("GET");

                        // Scheduled before connect so the limit also covers connecting, sending
                        // the body and reading the response.
                        timeoutScheduler.scheduleTimeout(this, readTimeout);
                        connection.connect();
                    } else {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        // Fixed-length mode requires exactly bodyLength bytes to be written to the
                        // output stream.
                        connection.setFixedLengthStreamingMode(bodyLength);

                        timeoutScheduler.scheduleTimeout(this, readTimeout);
                        connection.connect();

                        byte[] buffer = new byte[bodyLength];
                        // readFully throws EOFException when the stream holds fewer than
                        // bodyLength bytes, which lands in the catch below.
                        requestBody.readFully(buffer);

                        request = new DataOutputStream(connection.getOutputStream());
                        request.write(buffer);
                    }

                    int responseCode = connection.getResponseCode();
                    result = responseCode;
                    // An error status has its body on the error stream, which may be null.
                    InputStream in = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();

                    if (in != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                        StringBuilder responseBody = new StringBuilder();
                        char[] chunk = new char[1024];
                        int count;
                        while ((count = reader.read(chunk)) != -1) {
                            responseBody.append(chunk, 0, count);
                        }
                        reader.close();
                        resultData = responseBody.toString();
                    }
                }
            } catch (Exception e) {
                // Only cancel sets cancelled, so 10003 marks a timeout or abort.
                result = connection != null && cancelled ? 10003 : -1;
            } finally {
                // Runs on every path so a late timeout cannot disconnect a finished request and
                // the scheduler thread can stop once idle.
                timeoutScheduler.cancelTimeout(this);
                try {
                    if (request != null) {
                        request.flush();
                        request.close();
                    }
                    if (requestBody != null) {
                        requestBody.close();
                    }
                } catch (IOException e) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            result = HttpURLConnection.HTTP_BAD_REQUEST;
        }

        if (callback != null) {
            if (result == HttpURLConnection.HTTP_OK) {
                callback.onResponse(result, resultData.getBytes());
            } else {
                callback.onFailure(result, resultData.getBytes());
            }
        }
        return result;
    }

    /**
     * Called from the scheduler thread; the flag is set before disconnecting so execute can tell
     * this from other I/O errors.
     */
    final void cancel() {
        cancelled = true;
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    @NonNull
    public final String toString() {
        return method + " - " + (connection != null ? connection.getURL() : "null");
    }
}
