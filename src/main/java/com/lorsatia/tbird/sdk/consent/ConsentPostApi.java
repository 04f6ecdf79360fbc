package com.lorsatia.tbird.sdk.consent;

import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.components.api.ApiCallback;
import com.lorsatia.tbird.core.components.api.ApiRequest;
import com.lorsatia.tbird.core.components.api.ApiRequestParams;
import com.lorsatia.tbird.core.components.api.AuthSource;
import com.lorsatia.tbird.core.components.api.HttpRequest;
import com.dalnolin.pseudo.strings.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Map;

public final class ConsentPostApi extends ApiRequest {
    /**
     * Builds an HTTPS POST to apiVersion/resource on the endpoint host and port. The given headers
     * go into the params and the JSON string payload becomes the body.
     */
    public final HttpRequest buildRequest(String apiVersion, String resource, Map headers, String payload, ApiCallback callback) {
        String host = Endpoint.host;
        String path = StringUtils.concat3(apiVersion, "/", resource);
        int port = Endpoint.port;
        String token = getToken();
        ApiRequestParams params = new ApiRequestParams("https", host, path,
                null, port, "POST", "application/json; charset=utf-8", "", token, "", ApiRequest.READ_TIMEOUT, ApiRequest.WRITE_TIMEOUT, headers);
        HttpRequest request = new HttpRequest(params, callback);
        // The JSON payload is sent as the request body
        byte[] bytes = payload.getBytes();
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
        // The length counts bytes, not characters. With Android's default UTF-8 charset, "é" gives
        // 2.
        int length = bytes.length;
        request.requestBody = stream;
        request.bodyLength = length;
        return request;
    }

    public ConsentPostApi(String deviceId, EngineConfig engineConfig, AuthSource authSource) {
        super(deviceId, engineConfig, authSource);
    }
}
