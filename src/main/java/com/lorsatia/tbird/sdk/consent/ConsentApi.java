/*
 * A thin ApiRequest subclass whose constructor only passes the device id, engine config and auth
 * source to its parent.
 */
package com.lorsatia.tbird.sdk.consent;

import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.components.api.ApiRequest;
import com.lorsatia.tbird.core.components.api.AuthSource;

public final class ConsentApi extends ApiRequest {
    public ConsentApi(String str, EngineConfig engineConfig, AuthSource authSource) {
        super(str, engineConfig, authSource);
    }
}
