/*
 * Tests ConfigFetcher against a fresh local ConfigServer for each test, with cfg1 pointed at that
 * server. fetch builds a ConfigFetcher, whose constructor starts the work itself, then joins its
 * worker threads. The tests then read the shared preferences it wrote, the server's record of POST
 * bodies and the fetcher's configLoaded flag. tearDown stops the server, so no server outlives its
 * test.
 */
package com.torvozo.netlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belbefen.kb.skin.glasswater.MainActivity;

import configserver.ConfigServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigFetcherTest {
    /**
     * The value expected as the posted pg, and the prefix of the keys in server.apps.
     */
    private static final String APP = "com.belbefen.kb.skin.phonex.emoji";
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer();
        // Only cfg1, pointed at the stand-in: no fetch reaches the built-in hosts.
        prefs.edit().putString("cfg1", server.configUrl()).putString("cfg2", "").putString("cfg3", "").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a fetch of the given type and waits, bounded, for its threads to end. */
    private ConfigFetcher fetch(String type) throws InterruptedException {
        // The lambda supplies the type that is posted; the pack and action arguments are fixed
        // strings here.
        ConfigFetcher fetcher = new ConfigFetcher(context, () -> type, "pack", "action");
        for (Thread worker : fetcher.workers) {
            // A slot stays null when its thread was never started, as noFetchWithinNextInterval
            // expects of every slot.
            if (worker != null) {
                // Waits at most 10 s per thread and does not fail on a timeout; the assertions
                // then see whatever was stored by then.
                worker.join(10000);
            }
        }
        return fetcher;
    }

    @Test
    public void mainActivityStoresTheServersConfig() throws Exception {
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 200 && !prefs.contains("KEY_LAST_GET_CONFIG"); i++) {
            Thread.sleep(50);
        }
        // The expected values come from the server's apps.properties, so these checks follow that
        // file's contents.
        assertEquals(server.apps.getProperty(APP + "/theme.main_pack"), prefs.getString("main_pack", null));
        assertEquals(server.apps.getProperty(APP + "/theme.main_action"), prefs.getString("main_action", null));
        assertEquals(Integer.parseInt(server.apps.getProperty(APP + "/theme.next_interval")), prefs.getInt("next_interval", 0));
        assertTrue(prefs.getLong("KEY_LAST_GET_CONFIG", 0) >= before);
        JSONObject post = server.posts.get(0);
        assertEquals(APP, post.getString("pg"));
        assertEquals("theme", post.getString("type"));
    }

    @Test
    public void noFetchWithinNextInterval() throws Exception {
        // A fetch stored just now is inside next_interval, so no worker thread is started.
        prefs.edit().putLong("KEY_LAST_GET_CONFIG", System.currentTimeMillis()).commit();
        for (Thread worker : fetch("theme").workers) {
            assertNull(worker);
        }
    }

    @Test
    public void storesCfgUrlsOfThePropertiesAnswer() throws Exception {
        // Only cfg2 reaches the server; its properties answer carries cfg1, which the test expects
        // to be stored back into the cfg1 preference.
        prefs.edit().putString("cfg1", "").putString("cfg2", server.configUrl()).commit();
        assertTrue(fetch("theme").configLoaded);
        assertEquals(server.configUrl(), prefs.getString("cfg1", null));
    }

    @Test
    public void storesNothingWithoutPrefixOrForAnUnknownApp() throws Exception {
        // Without cfgprefix the fetch does not load, and no POST is made.
        server.published.remove("cfgprefix");
        assertFalse(fetch("theme").configLoaded);
        assertTrue(server.posts.isEmpty());

        server.published.setProperty("cfgprefix", server.baseUrl());
        // The server knows no "wallpaper" settings and answers 404: one POST is recorded, but
        // neither the settings nor the timestamp are stored.
        assertFalse(fetch("wallpaper").configLoaded);
        assertEquals(1, server.posts.size());
        assertFalse(prefs.contains("main_pack"));
        assertFalse(prefs.contains("KEY_LAST_GET_CONFIG"));
    }

    @Test
    public void storedNullReadsAsDefault() {
        // A stored literal "null" string reads back as the default, while any other stored value
        // is returned as it is.
        prefs.edit().putString("main_pack", "null").putString("main_action", "com.example.ACTION").commit();
        assertEquals("default", ConfigFetcher.getPrefString(context, "main_pack", "default"));
        assertEquals("com.example.ACTION", ConfigFetcher.getPrefString(context, "main_action", "default"));
    }

    @Test
    public void httpGetAnswersBodyOrNull() {
        assertTrue(ConfigFetcher.httpGet(server.configUrl()).contains("cfgprefix="));
        // A 404 answer and an unparseable URL both give null rather than an exception.
        assertNull(ConfigFetcher.httpGet(server.baseUrl() + "/missing"));
        assertNull(ConfigFetcher.httpGet("not a url"));
    }
}
