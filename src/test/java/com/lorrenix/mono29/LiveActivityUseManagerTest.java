/*
 * Drives LiveAudioActivity... no — Drives LiveActivityUseManager under Robolectric with the config
 * that LiveTVTest.storeConfig writes to the MONO29 preferences, checking it through private fields
 * read with ReflectionHelpers and through URLs fed to the WebViewClients of its two panes. The
 * stream test follows the activity's playerManager: a started top page makes it build a player
 * whose licence URL is read from its media source, a second page replaces that player, and
 * teardown clears it. The links test sends bottom-pane URLs that open outside, sign in and out of
 * Facebook, and show a web dialog. Both tests open the screen through open(), which keeps the
 * controller for later lifecycle steps.
 */
package com.lorrenix.mono29;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lorrenix.mono29.activity.LiveActivityUseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityUseManagerTest {

    /**
     * The Robolectric application, used as the Context for preferences, intents and the content
     * resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences sp;
    /**
     * Set by open(). Only the stream test uses it, to pause, stop and destroy the screen at the
     * end.
     */
    private ActivityController<LiveActivityUseManager> controller;

    /**
     * Runs before each test, so every key is stored before open() creates the activity that reads
     * them.
     */
    @Before
    public void storeConfig() throws Exception {
        sp = LiveTVTest.storeConfig(app);
    }

    /** Nothing in the app starts this screen; it is started directly, as for live29. */
    private LiveActivityUseManager open() {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed and its panes have begun loading.
        controller = Robolectric.buildActivity(LiveActivityUseManager.class,
                new Intent(app, LiveActivityUseManager.class).putExtra("livemode", "live29")).setup();
        return controller.get();
    }

    /**
     * True when any line that ShadowLog recorded under the tag starts with the prefix. Only the
     * start of each message is compared.
     */
    private static boolean logged(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    @Test
    public void streamPlaysThroughPlayerManagerWithImaAds() throws Exception {
        // the stream page of an earlier visit; a device the live-ads check has not seen gets the ads
        sp.edit().putString("CURRENT_STREAMING_URL", sp.getString("URL_WEB_LIVE_QUALITY", null)).commit();
        // Must be written before open(), because the activity is created and resumed inside that
        // call.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "use-manager-device");
        LiveActivityUseManager live = open();
        // The manager is read once. Later checks use this same object, so they also show that it
        // outlives the player it replaces.
        Object manager = ReflectionHelpers.getField(live, "playerManager");
        // The player is built asynchronously. The condition polls the manager's player field until
        // it is set.
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(manager, "player") != null, 10000));
        // The server property and the ads path are joined with no separator added, so the expected
        // message depends on the property's own ending.
        assertTrue(logged("ImaAdsLoader", "new ImaAdsLoader " + System.getProperty("mono29.server") + "pages/ads/ima-tag"));
        // For example, a proxy value P gives the licence URL P?video_id=29&provider=lorrenix.
        assertEquals(sp.getString("DRM_LIVE_PROXY", null) + "?video_id=29&provider=lorrenix", licenceUrl(manager));

        WebView top = live.findViewById(R.id.webview1);
        Object player = ReflectionHelpers.getField(manager, "player");
        String plus = sp.getString("URL_WEB_LIVE_QUALITY_PLUS", null);
        // Calls the client directly, as the WebView would when the plus page starts. That page
        // becomes the stored CURRENT_STREAMING_URL.
        shadowOf(top).getWebViewClient().onPageStarted(top, plus, null);
        assertEquals(plus, sp.getString("CURRENT_STREAMING_URL", null));
        // Compares object identity. The wait ends only when a different player replaces the first
        // one, not merely when some player is present.
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(manager, "player") != player, 10000));
        // The plus page moves the licence to DRM_LIVE_PROXY_PLUS, with video_id=29plus.
        assertEquals(sp.getString("DRM_LIVE_PROXY_PLUS", null) + "?video_id=29plus&provider=lorrenix", licenceUrl(manager));

        // After the full teardown, the manager's player field is null and the IMA ads loader has
        // logged a release.
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(manager, "player"));
        assertTrue(logged("ImaAdsLoader", "release"));
    }

    /**
     * Reads the manager's mediaSource field and hands it to the shared LiveTVTest helper, which
     * unwraps an ads source if there is one.
     */
    private static String licenceUrl(Object manager) {
        return LiveTVTest.licenceUrl(ReflectionHelpers.getField(manager, "mediaSource"));
    }

    @Test
    public void facebookLinksAndWebDialog() throws Exception {
        LiveActivityUseManager live = open();
        WebView bottom = live.findViewById(R.id.webview2);
        WebViewClient client = shadowOf(bottom).getWebViewClient();
        String root = sp.getString("ROOT_CUSTOM_URL", null);
        String rootInQuery = "https://other.example/page?r=" + root + "&web=https://news.example/a"; // no command: opens outside
        client.shouldOverrideUrlLoading(bottom, rootInQuery);
        // getNextStartedActivity removes the intent from Robolectric's queue. Its data is the
        // whole URL, unchanged.
        assertEquals(rootInQuery, shadowOf(live).getNextStartedActivity().getDataString());

        client.shouldOverrideUrlLoading(bottom, root + "/?mode=facebook-login");
        // Sign-in finishes asynchronously. The wait ends when the FB_ID preference holds the
        // signed-in user id.
        assertTrue(Host.runUntil(() -> LoginManager.LOCAL_USER_ID.equals(sp.getString("FB_ID", null)), 10000));
        assertEquals(LoginManager.LOCAL_USER_NAME, sp.getString("FB_NAME", null));
        client.shouldOverrideUrlLoading(bottom, root + "/?mode=facebook-logout&fblogin_backurl=" + root + "/?mode=web");
        // Logout leaves FB_ID as an empty string rather than removing the key, and it clears the
        // current access token.
        assertEquals("", sp.getString("FB_ID", null));
        assertNull(AccessToken.getCurrentAccessToken());

        client.shouldOverrideUrlLoading(bottom, root + "/?dialogweb=" + root + "/poll");
        // getLatestDialog returns the most recently created dialog, which here is the one the
        // dialogweb link opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull("shown on the screen's window token", dialog.getWindow().getAttributes().token);
        // Sent while the dialog is open. Closing the dialog afterwards still reloads the chat page
        // in the bottom pane, replacing this link's page.
        client.shouldOverrideUrlLoading(bottom, "https://www.mono29.example/news");
        dialog.findViewById(R.id.close1).performClick();
        assertEquals(sp.getString("URL_WEB_LIVE_CHAT", null), shadowOf(bottom).getLastLoadedUrl());
    }
}
