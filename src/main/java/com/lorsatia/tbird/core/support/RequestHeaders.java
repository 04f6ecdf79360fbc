/*
 * Builds a map of header names to values describing the OS, the host app, a fixed SDK version, the
 * country and the consent version. The header names are static fields set once in the static
 * initializer, and two of them are public.
 */
package com.lorsatia.tbird.core.support;

import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.annotation.Nullable;

import java.util.HashMap;

public final class RequestHeaders {
    public static String countryIsoHeader;
    public static String sdkVersionHeader;
    private static String consentVersionHeader;
    private static String containerPackageHeader;
    private static String containerVersionHeader;
    private static String osPlatformHeader;
    private static String osVersionHeader;

    /**
     * A null info gives an empty version value, the country falls back through
     * getCountryOrDefault, and consentVersion is stored as its decimal string.
     */
    public static HashMap<String, String> buildHeaders(String sdkKey, int consentVersion, @Nullable PackageInfo info, @Nullable String regOrGeoIso) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(osPlatformHeader, "Android");
        headers.put(osVersionHeader, Build.VERSION.RELEASE);
        headers.put(containerPackageHeader, sdkKey);
        headers.put(containerVersionHeader, info == null ? "" : info.versionName);
        headers.put(sdkVersionHeader, "7.9.1");
        headers.put(countryIsoHeader, DeviceInfo.getCountryOrDefault(regOrGeoIso));
        headers.put(consentVersionHeader, String.valueOf(consentVersion));
        return headers;
    }

    static {
        // Runs at class load, so every name is assigned before buildHeaders can read it.
        String str = "X-TB-SDK-Version";
        sdkVersionHeader = str;
        String str2 = "X-Country-ISO";
        countryIsoHeader = str2;
        String str3 = "X-TB-OS-Platform";
        osPlatformHeader = str3;
        String str4 = "";
        osVersionHeader = str4;
        String str5 = "X-TB-Container-App-Package";
        containerPackageHeader = str5;
        String str6 = "X-TB-Container-App-Version";
        containerVersionHeader = str6;
        String str7 = "X-TB-SDK-Consent-Version";
        consentVersionHeader = str7;
    }
}
