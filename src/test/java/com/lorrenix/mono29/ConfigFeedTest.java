/*
 * Opens MainActivity as the splash does and checks that the config answered by the local feed
 * server lands in the MONO29 preferences. Each listed key must be stored as a string. The URLs
 * must point back at that server.
 */
package com.lorrenix.mono29;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorrenix.mono29.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigFeedTest {

    /**
     * Every key the config answer must store; the last entry is also the one the test waits for.
     */
    private static final String[] KEYS = {"ROOT_CUSTOM_URL", "URL_WEB_LIVE_CHAT", "URL_WEB_LIVE_QUALITY",
            "URL_WEB_START_DEFAULT", "URL_DRM", "URL_NO_DRM", "ERROR_MSG_HD", "ALLOW_DRM", "DRM_RERUN_PROXY",
            "DRM_RERUN_HEADER", "DRM_LIVE_PROXY", "DRM_LIVE_PROXY_PLUS", "URL_WEB_LIVE_CHAT2",
            "URL_WEB_LIVE_QUALITY_PLUS", "URL_WEB_LIVE_CHAT_PLUS", "URL_WEB_LIVE_TOP_FRESH",
            "URL_WEB_LIVE_TOP_FRESH_AUDIO", "URL_WEB_LIVE_BOTTOM_FRESH", "URL_WEB_LIVE_BG_IMG_AUDIO"};

    @Test
    public void mainActivityStoresTheConfigOfTheFeedServer() throws Exception {
        String base = Host.start();
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("first", "yes")).setup();
        SharedPreferences sp = app.getSharedPreferences("MONO29", Context.MODE_PRIVATE);

        // Waits for the list's last key before checking all of them; the answer arrives on the
        // main looper, which runUntil idles.
        assertTrue("config stored", Host.runUntil(() -> sp.contains("URL_WEB_LIVE_BG_IMG_AUDIO"), 10000));
        for (String key : KEYS) {
            // A null default makes a missing key fail; SharedPreferences.getString also throws if
            // the value was stored as some type other than a string.
            assertTrue(key, sp.getString(key, null) != null);
        }
        // The server builds its URLs from its own base, so a prefix match shows the stored value
        // came from this run's server.
        assertTrue(sp.getString("ROOT_CUSTOM_URL", "").startsWith(base));
        assertTrue(sp.getString("DRM_LIVE_PROXY", "").startsWith(base));
    }
}
