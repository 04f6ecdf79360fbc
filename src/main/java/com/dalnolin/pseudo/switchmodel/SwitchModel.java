package com.dalnolin.pseudo.switchmodel;

import android.content.Context;
import android.util.Log;

import com.zenvivel.switchmodel.bean.SMData;
import com.zenvivel.switchmodel.bean.SMResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's switches from the switch-config server. init fetches them in the background and keeps
 * the last good answer in the preferences; isSwitchOpen answers from what was kept.
 */
public class SwitchModel {
    /**
     * System property holding the server's URL; a GET with packageName, versionCode and channel
     * as query parameters answers SMResponseData JSON.
     */
    public static final String URL_PROPERTY = "switchmodel.url";
    public static final String DEFAULT_URL = "http://127.0.0.1:8360/switches";

    /** Preferences file and key of the last good answer, as the server sent it. */
    public static final String PREFS = "SwitchModel";
    public static final String KEY_RESPONSE = "response";

    private static final String TAG = "SwitchModel";

    private static SwitchModel instance;

    public static SwitchModel getInstance() {
        return instance;
    }

    public static void setInstance(SwitchModel switchModel) {
        instance = switchModel;
    }

    public SwitchModel() {
    }

    public void init(Context context, String packageName, int versionCode, String channel) {
        Context appContext = context.getApplicationContext();
        new Thread(() -> fetch(appContext, packageName, versionCode, channel), TAG).start();
    }

    /**
     * Open when the kept answer has a switch with adIsOpen set; closed when nothing is kept.
     */
    public boolean isSwitchOpen(Context context) {
        String kept = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_RESPONSE, null);
        if (kept == null) {
            return false;
        }
        try {
            for (SMData data : parse(kept).getData()) {
                if (data.getAdIsOpen()) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "kept answer unreadable", e);
        }
        return false;
    }

    private void fetch(Context context, String packageName, int versionCode, String channel) {
        HttpURLConnection connection = null;
        try {
            String query = "packageName=" + encode(packageName) + "&versionCode=" + versionCode
                    + "&channel=" + encode(channel);
            URL url = new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + "?" + query);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "server answered " + connection.getResponseCode());
                return;
            }
            String body = read(connection.getInputStream());
            // Kept only when it reads as an answer with status 200; otherwise the last one stays.
            if (parse(body).getStatusCode() == 200) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_RESPONSE, body).commit();
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "fetch failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static SMResponseData parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONArray array = root.getJSONArray("data");
        List<SMData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new SMData(item.getBoolean("adIsOpen"), item.optString("uadActionKey"),
                    item.optString("uadActionDescription"), item.optInt("uadIntervalSeconds"),
                    item.optString("uadSdkSort")));
        }
        return new SMResponseData(list, root.getInt("statusCode"), root.optInt("timeStamp"));
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
