/*
 * Prepares the parts of a consent upload for one device id: a POST client and a plain API client
 * that share the engine config, a JSON body, and request headers. Both clients sign tokens from
 * the device id and the engine's app id and package name. buildPayload reduces a DataConsentState
 * to two booleans, and buildHeaders gathers the app name, stored consent version, package info and
 * SIM country.
 */
package com.lorsatia.tbird.sdk.collection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.support.DigestUtils;
import com.lorsatia.tbird.core.support.RequestHeaders;
import com.lorsatia.tbird.core.components.api.AuthSource;
import com.lorsatia.tbird.sdk.consent.ConsentApi;
import com.lorsatia.tbird.sdk.consent.ConsentPostApi;
import com.lorsatia.tbird.sdk.consent2.DataConsentState;
import com.lorsatia.tbird.sdk.consent2.DataConsentState.ConsentStatus;
import com.lorsatia.tbird.sdk.job.TweetyBirdConsentSyncJobService;
import com.lorsatia.tbird.sdk.util.ConsentStatusResolver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentSyncClient {
    private ConsentApi consentApi;
    public ConsentPostApi postApi;
    private String appName;
    private Context context;
    private String deviceId;

    /**
     * The engine config is fetched once here and shared by both API clients and the app-name
     * lookup.
     */
    public ConsentSyncClient(TweetyBirdConsentSyncJobService context2, String str) {
        EngineConfig engine = CollectionControllerBase.getEngine(context2);
        this.postApi = new ConsentPostApi(str, engine, createAuthSource(str, engine));
        this.consentApi = new ConsentApi(str, engine, createAuthSource(str, engine));
        this.context = context2;
        this.deviceId = str;
        this.appName = EngineConfig.appPackageName(engine, this.context);
    }

    /**
     * The token is recomputed on every getToken call rather than cached.
     */
    private AuthSource createAuthSource(final String str, final EngineConfig engineConfig) {
        return new AuthSource() {
            @Override
            public final String getToken() {
                return DigestUtils.sign(str, engineConfig.apiAppId, engineConfig.apiPackageName);
            }
        };
    }

    /**
     * Produces a JSON object with did, country, and a consent object holding app and intelligence
     * booleans. With explicit consent, the app status is sent as stored. Without it, any status
     * other than UNKNOWN is sent as granted. A JSONException returns an empty string.
     */
    public final String buildPayload(DataConsentState dataConsentState, String str) {
        ConsentStatus consentStatus;
        try {
            JSONObject jSONObject = new JSONObject();
            if (dataConsentState.explicitConsent) {
                consentStatus = dataConsentState.getAppStatus();
            } else if (dataConsentState.getAppStatus() != ConsentStatus.UNKNOWN) {
                consentStatus = ConsentStatus.GRANTED;
            } else {
                consentStatus = ConsentStatus.UNKNOWN;
            }
            return new JSONObject().put("did", this.deviceId).put("country", str).put("consent", jSONObject.put("app", consentStatus.isGranted()).put("intelligence", ConsentStatusResolver.resolve(dataConsentState).isGranted())).toString();
        } catch (JSONException e) {
            e.getMessage();
            return "";
        }
    }

    /**
     * Each lookup falls back to null instead of failing: package info when the package lookup
     * throws, SIM country when TelephonyManager is unavailable. consent_version is read as 0 until
     * saveConsentVersion has committed 1.
     */
    public final Map<String, String> buildHeaders() {
        PackageInfo packageInfo;
        String str;
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException unused) {
            packageInfo = null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            str = telephonyManager.getSimCountryIso();
        } else {
            str = null;
        }
        return RequestHeaders.buildHeaders(this.appName, PreferenceManager.getDefaultSharedPreferences(this.context).getInt("consent_version", 0), packageInfo, str);
    }
}
