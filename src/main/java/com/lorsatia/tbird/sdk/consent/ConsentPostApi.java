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
     * Builds an HTTPS POST to str/str2 on the endpoint host and port. The given map goes into the
     * params and the JSON string str3 becomes the body.
     */
    public final HttpRequest buildRequest(String str, String str2, Map map, String str3, ApiCallback callback) {
        String host = Endpoint.host;
        String path = StringUtils.concat3(str, "/", str2);
        int port = Endpoint.port;
        String token = getToken();
        int readTimeout = ApiRequest.READ_TIMEOUT;
        int writeTimeout = ApiRequest.WRITE_TIMEOUT;
        ApiRequestParams params = new ApiRequestParams("https", host, path,
                null, port, "POST", "application/json; charset=utf-8", "", token, "", readTimeout, writeTimeout, map);
        HttpRequest request = new HttpRequest(params, callback);
        // The JSON payload is sent as the request body
        byte[] bytes = str3.getBytes();
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
        // The length counts bytes, not characters. With Android's default UTF-8 charset, "é" gives
        // 2.
        int length = bytes.length;
        request.requestBody = stream;
        request.bodyLength = length;
        return request;
    }

    public ConsentPostApi(String str, EngineConfig engineConfig, AuthSource authSource) {
        super(str, engineConfig, authSource);
    }
}
