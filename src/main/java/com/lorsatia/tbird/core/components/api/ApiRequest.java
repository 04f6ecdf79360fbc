/*
 * Base for API calls that keeps a device id, engine configuration and token source for subclasses,
 * plus shared timeouts scaled from TimeConstants.SECOND_MILLIS.
 */
package com.lorsatia.tbird.core.components.api;

import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.time.TimeConstants;

/**
 * Abstract class for api calls
 */
public abstract class ApiRequest {
    protected static final int READ_TIMEOUT = (int) (30 * TimeConstants.SECOND_MILLIS);
    protected static final int CONNECT_TIMEOUT = (int) (5 * TimeConstants.SECOND_MILLIS);
    protected static final int WRITE_TIMEOUT = (int) (30 * TimeConstants.SECOND_MILLIS);
    protected static final int RETRY_TIMEOUT = (int) (5 * TimeConstants.SECOND_MILLIS);
    protected EngineConfig config;
    String deviceId;
    private AuthSource tokenProvider;

    @SuppressWarnings("WeakerAccess")
    public ApiRequest(String deviceId, EngineConfig config, AuthSource tokenProvider) {
        this.deviceId = deviceId;
        this.config = config;
        this.tokenProvider = tokenProvider;
    }

    /**
     * Asks the token source on every call and keeps no copy, so subclasses get whatever token it
     * holds at that moment.
     */
    protected final String getToken() {
        return tokenProvider.getToken();
    }
}
