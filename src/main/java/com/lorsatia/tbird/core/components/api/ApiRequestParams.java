/*
 * Plain value holder for everything one HTTP call needs: URL parts, method, content and auth
 * header values, two timeouts and extra headers. HttpRequest copies each field in its constructor,
 * so changing an instance afterwards does not affect a request already built from it.
 */
package com.lorsatia.tbird.core.components.api;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Objects;

/**
 * Structure containing all the parameters to make an API request
 */
public final class ApiRequestParams {
    public int port;
    public String host;
    public String protocol;

    public String path;
    public String query;

    public String method;
    public String contentType;
    public String contentEncoding;
    public String authorization;
    public String customHeaderValue;

    public int connectTimeout;
    public int readTimeout;

    public Map<String, String> headers;

    /**
     * The arguments run protocol, host, path, query, port, then method, contentType,
     * contentEncoding, authorization, customHeaderValue, which differs from the field order; many
     * neighbours are Strings, so swapping two still compiles.
     */
    public ApiRequestParams(String protocol, String host, String path, String query, int port, String method, String contentType, String contentEncoding,
                            String authorization, String customHeaderValue, int connectTimeout, int readTimeout, Map<String, String> headers) {
        this.port = port;
        this.protocol = protocol;
        this.host = host;
        this.path = path;
        this.query = query;
        this.method = method;
        this.contentType = contentType;
        this.contentEncoding = contentEncoding;
        this.authorization = authorization;
        this.customHeaderValue = customHeaderValue;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.headers = headers;
    }

    /**
     * Compares all thirteen fields: strings through Objects.equals, so two nulls match, ints by
     * value, and headers through Map.equals, which compares entries regardless of their order.
     */
    @Override
    public final boolean equals(@Nullable Object obj) {
        return obj instanceof ApiRequestParams &&
                port == ((ApiRequestParams) obj).port &&
                Objects.equals(protocol, ((ApiRequestParams) obj).protocol) &&
                Objects.equals(host, ((ApiRequestParams) obj).host) &&
                Objects.equals(path, ((ApiRequestParams) obj).path) &&
                Objects.equals(query, ((ApiRequestParams) obj).query) &&
                Objects.equals(method, ((ApiRequestParams) obj).method) &&
                Objects.equals(contentType, ((ApiRequestParams) obj).contentType) &&
                Objects.equals(contentEncoding, ((ApiRequestParams) obj).contentEncoding) &&
                Objects.equals(authorization, ((ApiRequestParams) obj).authorization) &&
                Objects.equals(customHeaderValue, ((ApiRequestParams) obj).customHeaderValue) &&
                connectTimeout == ((ApiRequestParams) obj).connectTimeout &&
                readTimeout == ((ApiRequestParams) obj).readTimeout &&
                headers.equals(((ApiRequestParams) obj).headers);
    }
}
