package com.lorsatia.tbird.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import androidx.annotation.NonNull;

import com.lorsatia.tbird.core.support.DigestUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Built from the "engine_config" XML resource, from a JSON string, or from defaults. apiKey always
 * comes from manifest metadata. Fields are public and mutable.
 */
public final class EngineConfig {
    public List<String> reportingDomains;
    public List<String> contentProviders;
    public int reportingHttpsPort;
    public String marketId;
    public String productDistributor;
    public String appTag;
    public String appFlavor;
    public String apiKey;
    public String apiAppId;
    public String apiPackageName;
    public String smartSenseServer;
    public int smartSensePort;
    public String smartSenseCommonServer;
    public int smartSenseCommonPort;
    public boolean isBeta;
    public boolean useCrashlytics;
    public boolean collectAppDaysRunning;
    public boolean shouldSyncConsent;
    public int configVersion;

    /**
     * Starts with empty lists so the parsers only append. Unset ints are 0, booleans false and
     * strings null.
     */
    private EngineConfig(Context context) {
        apiKey = readApiKey(context);
        reportingDomains = new ArrayList<>();
        contentProviders = new ArrayList<>();
    }

    private EngineConfig(Context context, @NonNull XmlResourceParser xml) {
        this(context);

        try {
            String endTagName;
            // Moves off START_DOCUMENT so the loop starts on the first real event.
            xml.next();
            int eventType = xml.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (null != (endTagName = xml.getName())) {
                            switch (endTagName) {
                                case "sdkConfig":
                                    // version becomes -1 when the attribute is absent; the other
                                    // int attributes default to 0.
                                    configVersion = xml.getAttributeIntValue(null, "version", -1);
                                    break;
                                case "app":
                                    isBeta = xml.getAttributeBooleanValue(null, "isBeta", false);
                                    appTag = xml.getAttributeValue(null, "tag");
                                    appFlavor = xml.getAttributeValue(null, "flavor");
                                    break;
                                case "api":
                                    // Both attributes are comma-separated "0xNN" lists. A missing
                                    // or malformed value makes parsing throw an exception that is
                                    // not caught here, so it leaves the constructor and load.
                                    apiAppId = DigestUtils.xorDecode(parseHexBytes(xml.getAttributeValue(null, "id")));
                                    apiPackageName = DigestUtils.xorDecode(parseHexBytes(xml.getAttributeValue(null, "packagename")));
                                    break;
                                case "reportingServers":
                                    reportingHttpsPort = xml.getAttributeIntValue(null, "port", 0);
                                    int type;
                                    type = xml.next();
                                    // The first child must be <server>. Otherwise require throws,
                                    // parsing stops, and fields read so far are kept.
                                    xml.require(XmlPullParser.START_TAG, null, "server");
                                    // Collects the domain of every <server> until the closing
                                    // reportingServers tag. The outer skip loop then advances past
                                    // that tag.
                                    while (!xml.getName().equals("reportingServers")) {
                                        if (type == XmlPullParser.START_TAG) {
                                            String serverDomain = xml.getAttributeValue(null, "domain");
                                            reportingDomains.add(serverDomain);
                                        }
                                        type = xml.next();
                                    }
                                    break;
                                case "smartSenseServers":
                                    smartSensePort = xml.getAttributeIntValue(null, "port", 0);
                                    // Only the first <server> is read. Later ones match no case
                                    // and are skipped.
                                    type = xml.next();
                                    xml.require(XmlPullParser.START_TAG, null, "server");
                                    smartSenseServer = xml.getAttributeValue(null, "domain");
                                    break;
                                case "smartSenseCommonServers":
                                    smartSenseCommonPort = xml.getAttributeIntValue(null, "port", 0);
                                    type = xml.next();
                                    xml.require(XmlPullParser.START_TAG, null, "server");
                                    smartSenseCommonServer = xml.getAttributeValue(null, "domain");
                                    break;
                                case "marketId":
                                    marketId = xml.getAttributeValue(null, "name");
                                    break;
                                case "productDistributor":
                                    productDistributor = xml.getAttributeValue(null, "name");
                                    break;
                                case "crashlytics":
                                    useCrashlytics = xml.getAttributeBooleanValue(null, "enabled", false);
                                    break;
                                case "appDaysRunning":
                                    collectAppDaysRunning = xml.getAttributeBooleanValue(null, "enabled", false);
                                    break;
                                case "consentSync":
                                    shouldSyncConsent = xml.getAttributeBooleanValue(null, "enabled", false);
                                    break;
                                case "externalContentProviders":
                                    type = xml.next();
                                    xml.require(XmlPullParser.START_TAG, null, "contentProvider");
                                    while (!xml.getName().equals("externalContentProviders")) {
                                        if (type == XmlPullParser.START_TAG) {
                                            String providerAuthority = xml.getAttributeValue(null, "authority");
                                            contentProviders.add(providerAuthority);
                                        }
                                        type = xml.next();
                                    }
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Skip ahead to the next start tag or the end of the document.
                eventType = -1;
                while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                    eventType = xml.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.getMessage();
        } finally {
            xml.close();
            // The returned string is discarded.
            toString();
        }
    }

    /**
     * A missing key or a value of the wrong type keeps the default. Malformed JSON leaves every
     * field at its default. The arrays replace the lists only when their key is present.
     */
    public EngineConfig(Context context, String rawJsonConfig) {
        this(context);
        try {
            JSONObject configObject = new JSONObject(rawJsonConfig);
            readJsonArray(configObject, "external_content_providers", String.class, contentProviders);
            readJsonArray(configObject, "reporting_domains", String.class, reportingDomains);

            reportingHttpsPort = readJsonValue(configObject, "reporting_https_port", reportingHttpsPort, Integer.class);
            marketId = readJsonValue(configObject, "market_id", marketId, String.class);
            productDistributor = readJsonValue(configObject, "product_distributor", productDistributor, String.class);
            appFlavor = readJsonValue(configObject, "app_flavor", appFlavor, String.class);
            isBeta = readJsonValue(configObject, "is_beta", isBeta, Boolean.class);
            appTag = readJsonValue(configObject, "app_tag", appTag, String.class);
            apiAppId = readJsonValue(configObject, "api_app_id", apiAppId, String.class);
            apiPackageName = readJsonValue(configObject, "api_package_name", apiPackageName, String.class);
            smartSenseServer = readJsonValue(configObject, "smart_sense_server", smartSenseServer, String.class);
            smartSensePort = readJsonValue(configObject, "smart_sense_port", smartSensePort, Integer.class);
            smartSenseCommonServer = readJsonValue(configObject, "smart_sense_common_server", smartSenseCommonServer, String.class);
            smartSenseCommonPort = readJsonValue(configObject, "smart_sense_common_port", smartSenseCommonPort, Integer.class);
            useCrashlytics = readJsonValue(configObject, "use_crashlytics", useCrashlytics, Boolean.class);
            collectAppDaysRunning = readJsonValue(configObject, "collect_app_days_running", collectAppDaysRunning, Boolean.class);
            shouldSyncConsent = readJsonValue(configObject, "should_sync_consent", shouldSyncConsent, Boolean.class);
            configVersion = readJsonValue(configObject, "config_version", configVersion, Integer.class);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public static EngineConfig load(@NonNull Context c) {
        // getIdentifier returns 0 when no such resource exists. getXml then throws
        // NotFoundException, and the defaults are used.
        int resId = c.getResources().getIdentifier("engine_config", "xml", c.getPackageName());
        try {
            XmlResourceParser xml = c.getResources().getXml(resId);
            return new EngineConfig(c, xml);
        } catch (Resources.NotFoundException e) {
            e.getMessage();
            return new EngineConfig(c);
        }
    }

    // For beta builds, prefixes the last segment of the package name with "beta_".
    @NonNull
    public static String appPackageName(@NonNull EngineConfig engineConfig, @NonNull Context context) {
        if (!engineConfig.isBeta) {
            return context.getPackageName();
        } else {
            String packageName = context.getPackageName();
            // The lookahead matches the empty position after the last dot. For example, "a.b.c"
            // becomes "a.b.beta_c", and "app" with no dot becomes "beta_app".
            return packageName.replaceFirst("(?!.*?\\.)", "beta_");
        }
    }

    private static String readApiKey(@NonNull Context context) {
        ApplicationInfo appInfo = null;
        String packageName = context.getPackageName();

        try {
            PackageManager pm = context.getPackageManager();
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        }

        if (null != appInfo && null != appInfo.metaData) {
            // Returns null when the metadata lacks this key. Returns "" only when app info or its
            // metadata is unavailable.
            return appInfo.metaData.getString("com.lorsatia.tbird.core.ApiKey");
        }

        return "";
    }

    /**
     * Returns defaultValue when the key is missing, the value cannot be converted, or type is not
     * Boolean, String, Integer or Long.
     */
    private static <T> T readJsonValue(@NonNull JSONObject source, String key, T defaultValue, Class<T> type) {
        T returnValue;
        try {
            if (Boolean.class == type) {
                returnValue = type.cast(source.getBoolean(key));
            } else if (String.class == type) {
                returnValue = type.cast(source.getString(key));
            } else if (Integer.class == type) {
                returnValue = type.cast(source.getInt(key));
            } else if (Long.class == type) {
                returnValue = type.cast(source.getLong(key));
            } else {
                returnValue = defaultValue;
            }
        } catch (JSONException | ClassCastException e) {
            e.getMessage();
            returnValue = defaultValue;
        }
        return returnValue;
    }

    /**
     * A missing or non-array key, or an unsupported type, leaves target unchanged. Elements that
     * cannot convert become "" or 0 through opt*.
     */
    private static <T> void readJsonArray(@NonNull JSONObject source, String key, Class<T> type, List<T> target) {
        try {
            JSONArray arrayOfRead = source.getJSONArray(key);
            if (String.class == type) {
                target.clear();

                for (int i = 0; i < arrayOfRead.length(); i++) {
                    target.add(type.cast(arrayOfRead.optString(i)));
                }
            } else if (Integer.class == type) {
                target.clear();

                for (int i = 0; i < arrayOfRead.length(); i++) {
                    target.add(type.cast(arrayOfRead.optInt(i)));
                }
            } else if (Long.class == type) {
                target.clear();
                for (int i = 0; i < arrayOfRead.length(); i++) {
                    target.add(type.cast(arrayOfRead.optLong(i)));
                }
            }
        } catch (JSONException | ClassCastException e) {
            e.getMessage();
        }
    }

    // Parses comma-separated "0xNN" values into bytes.
    @NonNull
    private static byte[] parseHexBytes(@NonNull String hexKey) {
        // For example, "0x1A, 0x2B" splits into "0x1A" and " 0x2B". Spaces are removed, giving
        // {0x1A, 0x2B}. An empty string yields one empty token, and parseHexByte then throws.
        String[] splitHexKeyCsv = hexKey.split(",");
        byte[] bytes = new byte[splitHexKeyCsv.length];
        for (int i = 0; i < splitHexKeyCsv.length; i++) {
            bytes[i] = parseHexByte(splitHexKeyCsv[i].replace(" ", ""));
        }
        return bytes;
    }

    private static byte parseHexByte(@NonNull String hexKey) {
        // Only characters 2 and 3 are read. The two-character prefix is not checked, and anything
        // after index 3 is ignored. A token shorter than 4 characters throws. 0xFF gives 255,
        // which the cast turns into -1.
        return (byte) ((hexDigitValue(hexKey.charAt(2)) << 4) + hexDigitValue(hexKey.charAt(3)));
    }

    private static int hexDigitValue(char ch) {
        int value = Character.digit(ch, 16);
        if (value == -1) {
            throw new IllegalArgumentException("Invalid Hexadecimal Character: " + ch);
        }
        return value;
    }

    @Override
    @NonNull
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Lists every instance field, apiKey included, as one "name: value" line each. Static
        // fields are skipped.
        ArrayList<Field> fields = new ArrayList<>(Arrays.asList(EngineConfig.class.getDeclaredFields()));
        if (EngineConfig.class.getSuperclass() != null) {
            fields.addAll(Arrays.asList(EngineConfig.class.getSuperclass().getDeclaredFields()));
        }

        for (Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                stringBuilder.append(field.getName()).append(": ");
                try {
                    stringBuilder.append(field.get(this));
                } catch (IllegalAccessException ignored) {
                    continue;
                }
                stringBuilder.append("\n");
            }
        }

        return stringBuilder.toString();
    }
}
