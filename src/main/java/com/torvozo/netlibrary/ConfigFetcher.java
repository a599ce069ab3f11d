/*
 * Fetches remote configuration at most once per interval and stores it in default shared
 * preferences. The constructor compares "KEY_LAST_GET_CONFIG" with "next_interval" seconds, then
 * starts up to ten ConfigFetchThread workers, one per URL held in pref keys cfg1 to cfg10, with
 * built-in defaults for the first three. Each worker calls the synchronized applyConfig, which
 * parses the downloaded text as Properties, stores cfgprefix and any cfgN URLs, then POSTs app and
 * device details as JSON to cfgPrefix + "/config". The first response that parses stores
 * next_interval, main_pack, main_action and the fetch time, sets configLoaded so later workers
 * return early, and interrupts the other workers.
 */
package com.torvozo.netlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigFetcher {
    private String mainPack;
    private String mainAction;
    /**
     * Set to null after a successful load, which makes any later requestConfig return false.
     */
    ConfigTypeProvider provider;
    Context context;
    /**
     * Base URL for the POST; it is kept across applyConfig calls on this instance, so a config
     * without cfgprefix reuses one seen earlier.
     */
    String cfgPrefix="";
    /**
     * Defaults for cfg1 to cfg3; slots 4 to 10 have none and only run when a URL was stored for
     * them.
     */
    static String[] configUrls = new String[]{
            "https://cfg1.example/config.txt",
            "https://cfg2.example/config.txt",
            "https://cfg3.example/config.txt"
    };
    /**
     * Slot i holds the worker for key "cfg" + (i + 1); slots whose URL is empty stay null.
     */
    Thread[] workers;
    /**
     * Read and written only inside synchronized applyConfig.
     */
    boolean configLoaded;

    public ConfigFetcher(Context ctx, ConfigTypeProvider provider, String pack, String act) {
        workers = new Thread[10];
        configLoaded = false;
        this.provider = provider;
        this.context = ctx;
        this.mainPack = pack;
        this.mainAction = act;
        // Called last so every field is assigned before any worker can reach applyConfig.
        startFetches();
    }

    private static int getPrefInt(Context ctx, String key, Integer defaultValue) {
        SharedPreferences pref;
        if (ctx == null) {
            return defaultValue;
        } else {
            pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            return pref.getInt(key, defaultValue);
        }
    }

    /**
     * A missing key, a JSON null or a value that cannot be read as an int all yield dvalue;
     * numeric strings such as "3600" are coerced to 3600.
     */
    private static int getJsonInt(JSONObject object, String key, int dvalue) {
        if (!object.has(key)) {
            return dvalue;
        }
        if (object.isNull(key)) {
            return dvalue;
        }
        try {
            return object.getInt(key);
        } catch (JSONException e) {
        }
        return dvalue;
    }

    /**
     * A stored literal "null" is treated as absent and gives the default.
     */
    public static String getPrefString(Context ctx, String key, String defaultValue) {
        SharedPreferences pref;
        if (ctx == null) {
            return defaultValue;
        } else {
            pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            String v = pref.getString(key, defaultValue);
            if (TextUtils.equals("null", v)) {
                return defaultValue;
            }
            return v;
        }
    }

    /**
     * Precedence is JSON value, then stored pref, then dvalue, and the winner is written back; if
     * the pref holds "a.b" and the response lacks the key, "a.b" is kept.
     */
    private static String resolveConfigValue(Context ctx, JSONObject object, String key, String
            dvalue) {
        String lastValue;
        String v;
        lastValue = getPrefString(ctx, key, dvalue);
        v = getJsonString(object, key, lastValue);
        putPrefString(ctx, key, v);
        return v;
    }

    /**
     * Read errors are swallowed, so the result is whatever was read before the failure.
     */
    private static String readStream(InputStream stream) {
        StringBuilder sb = new StringBuilder("");
        InputStreamReader aReader = new InputStreamReader(stream);
        BufferedReader aBuffReader = new BufferedReader(aReader);
        char[] readBuffer = new char[1024];
        int rdLen;
        try {
            while ((rdLen = aBuffReader.read(readBuffer)) > 0) {
                sb.append(readBuffer, 0, rdLen);
            }
        } catch (IOException e) {
        } finally {
            try {
                aBuffReader.close();
                aReader.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for a malformed URL or any IOException, otherwise the whole body, which may be
     * empty.
     */
    public static String httpGet(String u) {
        StringBuilder sb = new StringBuilder("");
        URL url = null;
        try {
            url = new URL(u);
        } catch (MalformedURLException e) {
        }
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            InputStream stream = conn.getInputStream();
            InputStreamReader aReader = new InputStreamReader(stream);
            BufferedReader aBuffReader = new BufferedReader(aReader);
            char[] readBuffer = new char[1024];
            int rdLen;
            while ((rdLen = aBuffReader.read(readBuffer)) > 0) {
                sb.append(readBuffer, 0, rdLen);
            }
            aBuffReader.close();
            aReader.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * Returns null on a non-200 status or any exception, and "" for an empty body.
     */
    private static String httpPost(String url, String postText) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            URL realUrl = new URL(url);
            connection = (HttpURLConnection) realUrl
                    .openConnection();
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(postText.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            if (connection.getResponseCode() != 200) {
                return null;
            }
            in = new BufferedInputStream(connection.getInputStream());
            String data = readStream(in);
            if (TextUtils.isEmpty(data)) {
                return "";
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * getString turns non-string values into text, so 5 becomes "5".
     */
    private static String getJsonString(JSONObject object, String key, String dvalue) {
        if (!object.has(key)) {
            return dvalue;
        }
        if (object.isNull(key)) {
            return dvalue;
        }
        try {
            return object.getString(key);
        } catch (JSONException e) {
        }
        return dvalue;
    }

    private void startFetches() {
        if (context == null) {
            return;
        }
        // Stored in seconds and turned into milliseconds; the default 86400 s gives 86,400,000 ms,
        // so a fetch at time T blocks new fetches until T + 86,400,000.
        long interval = getPrefInt(context, "next_interval", 24 * 60 * 60) * 1000L;
        long lastTime = 0L;
        if (context != null) {
            lastTime = PreferenceManager.getDefaultSharedPreferences(context)
                    .getLong("KEY_LAST_GET_CONFIG", 0);
        }
        long now = System.currentTimeMillis();
        // The timestamp is written only after a successful request, so failed rounds are retried
        // the next time an instance is built.
        if (now - lastTime < interval) {
            return;
        }
        Thread ft;
        String defaultCfgUrl;
        String url;
        for (int i = 0; i < 10; i++) {
            if (i >= configUrls.length) {
                defaultCfgUrl = null;
            } else {
                defaultCfgUrl = configUrls[i];
            }
            // A stored cfgN URL overrides the built-in default for that slot.
            url = getPrefString(context, "cfg" + (i + 1), defaultCfgUrl);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            ft = new ConfigFetchThread(this, url, context);
            workers[i] = ft;
            ft.start();
        }
    }

    private static void putPrefString(Context ctx, String key, String value) {
        SharedPreferences prefs;
        if (ctx == null) {
            return;
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // commit writes synchronously, so reads made right after see the value.
        prefs.edit().putString(key, value).commit();
    }


    /**
     * Synchronized so that workers run one at a time and only one of them can set configLoaded.
     */
    final synchronized void applyConfig(Context ctx, String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        // Once one worker has succeeded, later results are ignored.
        if (configLoaded) {
            return;
        }
        if (ctx==null){
            return;
        }
        try {
            Properties prop = new Properties();
            prop.load(new ByteArrayInputStream(config.getBytes("UTF-8")));
            String prefix = prop.getProperty("cfgprefix", cfgPrefix);
            if (!TextUtils.isEmpty(prefix)) {
                cfgPrefix = prefix;
            }
            // Without a prefix there is no URL to POST to, so nothing is loaded.
            if (TextUtils.isEmpty(cfgPrefix)) {
                return;
            }
            String cfgKey;
            String cfgValue;
            for (int i = 0; i < 10; i++) {
                cfgKey = "cfg" + (i + 1);
                cfgValue = prop.getProperty(cfgKey);
                if (TextUtils.isEmpty(cfgValue)) {
                    continue;
                }
                // Saved URLs are only used by the next startFetches, not by the workers already
                // running.
                putPrefString(ctx, cfgKey, cfgValue);
            }
            // Runs under the lock, so other workers wait for this POST to end before checking
            // configLoaded.
            configLoaded = requestConfig(ctx, cfgPrefix);
        } catch (IOException e) {
        }
        if (configLoaded) {
            for (Thread t : workers) {
                if (t != null) {
                    // The calling worker is skipped; only the others are interrupted.
                    if (Thread.currentThread() == t) {
                        continue;
                    }
                    t.interrupt();
                }
            }
            provider = null;

        }
    }

    /**
     * Returns true only after the response has parsed and its values are stored; a failed POST, an
     * empty body or non-JSON text gives false.
     */
    private boolean requestConfig(Context ctx, String cfgPrefix) {
        if (provider==null || ctx==null){
            return false;
        }
        try {
            String pkg = ctx.getPackageName();
            String type = provider.getType();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int verCode = info.versionCode;
            String verName = info.versionName;
            int sdkInt = Build.VERSION.SDK_INT;
            String devFac = Build.MANUFACTURER;
            String devModel = Build.MODEL;
            JSONObject json = new JSONObject();
            json.put("pg", pkg);
            json.put("type", type);
            json.put("ver_code", verCode);
            json.put("ver_name", verName);
            json.put("sdk_int", sdkInt);
            json.put("dev_fac", devFac);
            json.put("dev_model", devModel);
            String back = httpPost(cfgPrefix + "/config", json.toString());
            if (back == null) {
                return false;
            }
            ConfigTypeProvider p = provider;
            if (p != null) { // 防止空对象调用
                try {
                    JSONObject object = new JSONObject(back);
                    // Precedence is the response value, then the stored interval, then 86400
                    // seconds.
                    int interval = getJsonInt(
                            object, "next_interval", getPrefInt(ctx, "next_interval", 24 * 60 * 60));
                    if (ctx != null) {
                        SharedPreferences pref = PreferenceManager
                                .getDefaultSharedPreferences(ctx);
                        pref.edit().putInt("next_interval", interval).commit();
                    }
                    resolveConfigValue(ctx, object, "main_pack", mainPack);
                    resolveConfigValue(ctx, object, "main_action", mainAction);

                    // The fetch time is recorded after the other values, so a failure before this
                    // point leaves the next startFetches free to try again.
                    long now = System.currentTimeMillis();
                    if (ctx != null) {
                        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                                .putLong("KEY_LAST_GET_CONFIG", now).commit();
                    }

                } catch (Exception e) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
