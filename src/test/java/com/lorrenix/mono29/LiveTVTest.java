/*
 * Tests LiveTVActivity in live29 and liveplus modes, and holds the static helpers that the other
 * live tests reuse. storeConfig reads the config object from the settings.json file, fills the
 * {base}/ placeholder with the Host address, and writes each entry to the MONO29 preferences.
 * licence and licenceUrl follow a media source down to its DRM licence callback. Most tests call
 * open(), which stores the config and waits for the first live-ads answer to set
 * feedCheckLiveAdDao. They then call pageStarted(), which starts a top-pane page and waits for a
 * new answer object. Checks read private fields by name, log lines kept by ShadowLog, and the
 * intents and URLs recorded by Robolectric's shadows.
 */
package com.lorrenix.mono29;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.gson.Gson;
import com.lorrenix.mono29.activity.LiveTVActivity;
import com.lorrenix.mono29.activity.MainActivity;
import com.lorrenix.mono29.dao.FeedCheckLiveAdDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;

import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class LiveTVTest {

    /**
     * The Robolectric application, used as the Context for preferences, intents and the package
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences sp;
    /**
     * Set only by open(). The tests that call open use it to run lifecycle steps on the same
     * activity.
     */
    private ActivityController<LiveTVActivity> controller;

    /** The server's config stored under the keys MainActivity stores it with. */
    static SharedPreferences storeConfig(Context app) throws Exception {
        // Called first, since its return value replaces the {base}/ placeholder below.
        String base = Host.start();
        // The path is relative to the working directory the tests run in.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/feed-server/settings.json"))))
                .getJSONObject("config");
        SharedPreferences.Editor editor = app.getSharedPreferences("MONO29", 0).edit();
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value is stored with putString. The slash after {base} is dropped, so
            // Host.start's address supplies it: "{base}/pages/x" becomes base + "pages/x".
            editor.putString(key, config.getString(key).replace("{base}/", base));
        }
        // commit() writes synchronously, so any activity built after this call reads the stored
        // values.
        editor.commit();
        return app.getSharedPreferences("MONO29", 0);
    }

    /** Opens the screen as MainActivity does for mode=live (live29) or mode=liveplus. */
    private LiveTVActivity open(String livemode) throws Exception {
        sp = storeConfig(app);
        // The activity is resumed when setup() returns, but the live-ads answer arrives later,
        // hence the wait below.
        controller = Robolectric.buildActivity(LiveTVActivity.class,
                new Intent(app, LiveTVActivity.class).putExtra("livemode", livemode)).setup();
        LiveTVActivity live = controller.get();
        // The first answer is detected by the field changing from null to an object.
        assertTrue("start answered", Host.runUntil(() -> field(live, "feedCheckLiveAdDao") != null, 10000));
        return live;
    }

    /** The top pane starts a page, as its WebView would, and the live-ads answer comes. */
    private void pageStarted(LiveTVActivity live, String url) throws Exception {
        Object answer = field(live, "feedCheckLiveAdDao");
        WebView top = live.findViewById(R.id.webview1);
        // Calls the client directly, as the WebView would when the page starts loading.
        shadowOf(top).getWebViewClient().onPageStarted(top, url, null);
        // The progress bar shows as soon as the page starts, before the ads answer arrives.
        assertEquals(View.VISIBLE, live.findViewById(R.id.progressBar).getVisibility());
        // Each answer replaces the field, so the wait compares identity with the object held
        // before the page started.
        assertTrue("ads answered", Host.runUntil(() -> field(live, "feedCheckLiveAdDao") != answer, 10000));
    }

    /**
     * The result is cast without a check, so a wrong type fails where the caller assigns it.
     */
    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    /** The licence callback of the DRM session manager that the player's media source (inside its ads source, if any) holds. */
    static HttpMediaDrmCallback licence(Object mediaSource) {
        // An ads source wraps the content source, so the DRM session manager is taken from its
        // contentMediaSource field.
        Object content = mediaSource instanceof AdsMediaSource ? field(mediaSource, "contentMediaSource") : mediaSource;
        Object drm = field(content, "drmSessionManager");
        assertTrue("the media source decrypts with the DRM session manager", drm instanceof DefaultDrmSessionManager);
        // Returns the HttpMediaDrmCallback that DefaultDrmSessionManager keeps in its callback
        // field.
        return field(drm, "callback");
    }

    static String licenceUrl(Object mediaSource) {
        // The URL the licence callback was built with, held in HttpMediaDrmCallback's
        // defaultLicenseUrl field.
        return field(licence(mediaSource), "defaultLicenseUrl");
    }

    private static String loaded(LiveTVActivity live, int id) {
        return shadowOf((WebView) live.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void liveLinkOpensPanesAndNielsen() throws Exception {
        Host.start();
        MainActivity main = Host.openHome().get();
        // No storeConfig call here: the home screen opened above is what fills these preferences.
        sp = app.getSharedPreferences("MONO29", 0);
        WebView web = main.findViewById(R.id.webview);
        // The live link tapped in MainActivity's WebView queues the intent that is then used to
        // build the TV screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sp.getString("ROOT_CUSTOM_URL", "") + "/?mode=live");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveTVActivity.class.getName(), intent.getComponent().getClassName());

        LiveTVActivity live = Robolectric.buildActivity(LiveTVActivity.class, intent).setup().get();

        assertEquals(sp.getString("URL_WEB_LIVE_QUALITY", null), loaded(live, R.id.webview1));
        assertEquals(sp.getString("URL_WEB_LIVE_CHAT", null), loaded(live, R.id.webview2));
        // Non-null appSdk shows that the measurement SDK object exists right after setup.
        assertNotNull(field(live, "appSdk"));

        // Liveplus mode loads the plus pages into both panes.
        LiveTVActivity plus = Robolectric.buildActivity(LiveTVActivity.class,
                new Intent(app, LiveTVActivity.class).putExtra("livemode", "liveplus")).setup().get();
        assertEquals(sp.getString("URL_WEB_LIVE_QUALITY_PLUS", null), loaded(plus, R.id.webview1));
        assertEquals(sp.getString("URL_WEB_LIVE_CHAT_PLUS", null), loaded(plus, R.id.webview2));
    }

    @Test
    public void streamPageRebuildsTheDrmPlayerAndPlusModeTakesThePlusProxy() throws Exception {
        LiveTVActivity live = open("live29");
        String page = sp.getString("URL_WEB_LIVE_QUALITY", null);
        pageStarted(live, page);
        assertEquals(page, sp.getString("CURRENT_STREAMING_URL", null));
        Object player = field(live, "player");
        assertNotNull(player);
        // For example, a proxy value P gives the licence URL P?video_id=29&provider=lorrenix.
        assertEquals(sp.getString("DRM_LIVE_PROXY", null) + "?video_id=29&provider=lorrenix", licenceUrl(field(live, "mediaSource")));
        // In this test the media source is the HLS source itself, not wrapped in an ads source.
        assertTrue(field(live, "mediaSource") instanceof HlsMediaSource);
        assertEquals(View.GONE, live.findViewById(R.id.progressBar).getVisibility());
        // The expected log line ends with the player's toString, which ties the media session to
        // this player.
        assertTrue(ShadowLog.getLogsForTag("MediaSessionConnector").stream().anyMatch(l -> l.msg.equals("setPlayer " + player)));

        pageStarted(live, sp.getString("URL_WEB_LIVE_QUALITY_PLUS", null));
        // A second page start builds a new player and moves the licence to the plus proxy with
        // video_id=29plus.
        assertNotSame(player, field(live, "player"));
        assertEquals(sp.getString("DRM_LIVE_PROXY_PLUS", null) + "?video_id=29plus&provider=lorrenix", licenceUrl(field(live, "mediaSource")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adsAnswerWithoutIsLiveAdsShowKeepsThePlayer() throws Exception {
        LiveTVActivity live = open("live29");
        pageStarted(live, sp.getString("URL_WEB_LIVE_QUALITY", null));
        Object player = field(live, "player");
        // FeedCheckLiveAdsCallBack is an inner class, so the activity is passed as the implicit
        // outer-instance constructor argument.
        Callback<FeedCheckLiveAdDao> callback = ReflectionHelpers.callConstructor(
                (Class<Callback<FeedCheckLiveAdDao>>) Class.forName(LiveTVActivity.class.getName() + "$FeedCheckLiveAdsCallBack"),
                ClassParameter.from(LiveTVActivity.class, live));
        // The answer JSON sets only googleimaurl, to an empty string. The same player object stays
        // in place afterwards.
        callback.onResponse(null, Response.success(new Gson().fromJson("{\"googleimaurl\":\"\"}", FeedCheckLiveAdDao.class)));
        assertSame(player, field(live, "player"));
    }

    @Test
    public void streamPageMissingAParameterBuildsNoPlayerAndLeavingIsSafe() throws Exception {
        LiveTVActivity live = open("live29");
        // Removing the content_id_extra parameter from the page URL leaves the activity with no
        // player.
        pageStarted(live, sp.getString("URL_WEB_LIVE_QUALITY", null).replace("&content_id_extra=29", ""));
        assertNull(field(live, "player"));

        Object sdk = field(live, "appSdk");
        Bundle state = new Bundle();
        // With no player, no video position is saved. Stop and destroy still end and close the SDK
        // session.
        controller.pause().saveInstanceState(state).stop().destroy();
        assertFalse(state.containsKey(LiveTVActivity.ARG_VIDEO_POSITION));
        assertTrue(field(sdk, "ended"));
        assertTrue(field(sdk, "closed"));

        state.putLong(LiveTVActivity.ARG_VIDEO_POSITION, 5000); // coming back before the player exists
        // The test passes if setup with a saved position completes without throwing.
        Robolectric.buildActivity(LiveTVActivity.class, new Intent(app, LiveTVActivity.class).putExtra("livemode", "live29")).setup(state);
    }

    @Test
    public void nielsenFollowsPlaybackAndKeepsReportingAfterComingBack() throws Exception {
        LiveTVActivity live = open("live29");
        Object sdk = field(live, "appSdk");
        pageStarted(live, sp.getString("URL_WEB_LIVE_QUALITY", null));
        // After the page starts, the SDK is playing, with the channel name and content type taken
        // from the activity's JSON.
        assertTrue(field(sdk, "playing"));
        assertEquals("SampleTV", ((JSONObject) field(sdk, "channelInfo")).optString("channelName"));
        assertEquals("content", ((JSONObject) field(sdk, "metadata")).optString("type"));
        // One playhead report so far. Advancing the clock by one second and idling the main looper
        // adds a second.
        assertEquals(1, playheads());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, playheads());

        // Pause stops the SDK playing, and stop ends its session.
        controller.pause();
        assertFalse(field(sdk, "playing"));
        controller.stop();
        assertTrue(field(sdk, "ended"));

        Object answer = field(live, "feedCheckLiveAdDao");
        // Restart and resume bring a new ads answer. Playing starts again with one more report,
        // making three.
        controller.restart().resume();
        assertTrue(Host.runUntil(() -> field(live, "feedCheckLiveAdDao") != answer, 10000));
        assertTrue(field(sdk, "playing"));
        assertEquals("reported again", 3, playheads());

        // Destroy closes the SDK.
        controller.pause().stop().destroy();
        assertTrue(field(sdk, "closed"));
    }

    private static long playheads() {
        // Counts AppSdk log lines that start with setPlayheadPosition, one per reported playhead.
        return ShadowLog.getLogsForTag("AppSdk").stream().filter(l -> l.msg.startsWith("setPlayheadPosition")).count();
    }

    @Test
    public void linksUnderTheRootAndOutside() throws Exception {
        LiveTVActivity live = open("live29");
        WebView bottom = live.findViewById(R.id.webview2);
        WebViewClient client = shadowOf(bottom).getWebViewClient();
        String root = sp.getString("ROOT_CUSTOM_URL", null);

        // The liveplus link reloads both panes with the plus pages. The live link that follows
        // returns the bottom pane to the regular chat page.
        client.shouldOverrideUrlLoading(bottom, root + "/?mode=liveplus");
        assertEquals(sp.getString("URL_WEB_LIVE_QUALITY_PLUS", null), loaded(live, R.id.webview1));
        assertEquals(sp.getString("URL_WEB_LIVE_CHAT_PLUS", null), loaded(live, R.id.webview2));
        client.shouldOverrideUrlLoading(bottom, root + "/?mode=live");
        assertEquals(sp.getString("URL_WEB_LIVE_CHAT", null), loaded(live, R.id.webview2));

        // The named package is not installed, so the link opens its url parameter with a view
        // intent.
        client.shouldOverrideUrlLoading(bottom, root + "/?app=com.example.none&url=https://store.example/none");
        assertEquals("https://store.example/none", shadowOf(live).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(bottom, root + "/?web=https://news.example/a");
        assertEquals("https://news.example/a", shadowOf(live).getNextStartedActivity().getDataString());

        // Without the permission, Robolectric records the CALL_PHONE request and a started
        // REQUEST_PERMISSIONS activity. Once the permission is granted, the same link starts
        // ACTION_CALL with tel:029.
        client.shouldOverrideUrlLoading(bottom, root + "/?telno=029");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(live).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(live).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        client.shouldOverrideUrlLoading(bottom, root + "/?telno=029");
        Intent call = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:029", call.getDataString());

        // A link on this host loads inside the bottom pane instead of opening outside.
        client.shouldOverrideUrlLoading(bottom, "https://www.mono29.example/news");
        assertEquals("https://www.mono29.example/news", loaded(live, R.id.webview2));
        client.shouldOverrideUrlLoading(bottom, root + "/?dialogweb=" + root + "/poll");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A non-null window token shows that the dialog is attached to the screen's window.
        assertNotNull("shown on the screen's window token", dialog.getWindow().getAttributes().token);
        assertEquals(root + "/poll", shadowOf((WebView) dialog.findViewById(R.id.webdialog)).getLastLoadedUrl());
        // Closing the dialog also reloads the chat page in the bottom pane.
        dialog.findViewById(R.id.close1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(sp.getString("URL_WEB_LIVE_CHAT", null), loaded(live, R.id.webview2));

        // A link on another host opens outside with a view intent, unchanged.
        client.shouldOverrideUrlLoading(bottom, "https://other.example/page");
        assertEquals("https://other.example/page", shadowOf(live).getNextStartedActivity().getDataString());
        String rootInQuery = "https://other.example/page?r=" + root + "&telno=029"; // no command: opens outside
        client.shouldOverrideUrlLoading(bottom, rootInQuery);
        assertEquals(rootInQuery, shadowOf(live).getNextStartedActivity().getDataString());

        // A mode=web link starts MainActivity with the whole link as backLink and finishes this
        // screen.
        client.shouldOverrideUrlLoading(bottom, root + "/?mode=web&link=https://www.channel.example/x");
        Intent back = shadowOf(live).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(root + "/?mode=web&link=https://www.channel.example/x", back.getStringExtra("backLink"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void homeAndBackEnterPictureInPictureAndLandscapeShowsOnlyTheVideo() throws Exception {
        LiveTVActivity live = open("live29");
        // Enabled after open but before userLeaving, which is the point where the activity checks
        // for picture-in-picture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        controller.userLeaving();
        assertTrue(live.isInPictureInPictureMode());
        // Calls the system callback directly, then idles 30 ms. The screen must still not be
        // finishing after that.
        live.onPictureInPictureModeChanged(true, new Configuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertFalse(live.isFinishing());
        LiveTVActivity other = Robolectric.buildActivity(LiveTVActivity.class,
                new Intent(app, LiveTVActivity.class).putExtra("livemode", "live29")).setup().get();
        // On a second screen, Back also enters picture-in-picture instead of closing.
        other.onBackPressed();
        assertTrue(other.isInPictureInPictureMode());

        // A copy of the current configuration with its orientation changed, passed straight to
        // onConfigurationChanged. Landscape hides both web frames and sets fullscreen; portrait
        // shows them again and clears the flag.
        Configuration landscape = new Configuration(live.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        live.onConfigurationChanged(landscape);
        assertEquals(View.GONE, live.findViewById(R.id.frameWeb1).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.frameWeb2).getVisibility());
        assertTrue((live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        live.onConfigurationChanged(portrait);
        assertEquals(View.VISIBLE, live.findViewById(R.id.frameWeb1).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.frameWeb2).getVisibility());
        assertEquals(0, live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
