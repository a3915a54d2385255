/*
 * Robolectric tests of MainActivity's home screen, which read what its WebView posted or loaded
 * through the PostRecordingWebView shadow. They cover the choice of start page, the device data
 * sent with POSTs, the routing of title, quiz and ad links, and the offline overlay with its
 * refresh. They also cover the load-error and timeout overlays, the double back press that exits,
 * and the notification permission request. The static helpers open, web and follow are shared with
 * FacebookLinkTest and LinkRoutingTest.
 */
package com.lorrenix.mono29;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrenix.mono29.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Home screen (issue 4): start page, POSTs, offline and load-error overlays, back, permission. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class HomeScreenTest {

    /**
     * Exact POST body of a home page load: the udid is Host's device id and the account fields
     * stay empty until a Facebook login.
     */
    private static final String DEVICE_DATA = "udid=robolectric-device&custom_id=&send_type=gcm&version=4.53&aid=&fb_id=&fb_name=";

    private String base;
    private Context app;

    @Before
    public void setUp() throws Exception {
        base = Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Builds the screen from the Intent and takes the notification permission request it starts. */
    static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Takes the permission request off the queue, so a later getNextStartedActivity sees only
        // the starts the test itself causes.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    static PostRecordingWebView web(MainActivity main) {
        // Because of @Config, the extracted shadow is the recording one.
        return Shadow.extract((WebView) main.findViewById(R.id.webview));
    }

    /** Hands a link to the screen's WebViewClient as the WebView does when it is clicked. */
    static void follow(MainActivity main, String url) {
        WebView view = main.findViewById(R.id.webview);
        // Calls the client directly instead of clicking; its return value is not checked, and each
        // test asserts on the side effects.
        web(main).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private Intent home() {
        // first=yes is the extra the splash screen adds.
        return new Intent(app, MainActivity.class).putExtra("first", "yes");
    }

    @Test
    public void startPageIsBackLinkElseGotoUrlElseStoredDefault() throws Exception {
        // With both extras present, backLink wins over goto_url.
        PostRecordingWebView web = web(open(new Intent(app, MainActivity.class)
                .putExtra("backLink", "//app.channel.example/?mode=web&link=" + base + "pages/back")
                .putExtra("goto_url", "//app.channel.example/?mode=web&link=" + base + "pages/goto")));
        assertEquals(base + "pages/back", web.lastPostedUrl);
        assertEquals(DEVICE_DATA, web.lastPostData);

        // The same shape of link with its separators percent-encoded must still resolve to the
        // link parameter.
        web = web(open(home().putExtra("goto_url", "%2F%2Fapp.channel.example%2F%3Fmode%3Dweb%26link%3D" + base + "pages/goto")));
        assertEquals(base + "pages/goto", web.lastPostedUrl);

        // The fallback page comes from the stored config, so the test waits for
        // URL_WEB_START_DEFAULT before opening without extras.
        assertTrue(Host.runUntil(() -> app.getSharedPreferences("MONO29", Context.MODE_PRIVATE)
                .contains("URL_WEB_START_DEFAULT"), 10000));
        // With neither extra, the stored default is loaded with ?apppage=HOME appended.
        assertEquals(base + "pages/home?apppage=HOME", web(open(home())).lastPostedUrl);
    }

    @Test
    public void titlePagesGetMoreDataQuizIsGetAndAdsOpenOutside() throws Exception {
        MainActivity main = Host.openHome().get(); // with the config, which names the app's own site
        PostRecordingWebView web = web(main);

        follow(main, base + "pages/title?id=7");
        assertEquals(base + "pages/title?id=7", web.lastPostedUrl);
        // Title pages send a longer body than DEVICE_DATA, with old and firsttime in front and the
        // fields in their own order.
        assertEquals("old=no&firsttime=yes&udid=robolectric-device&version=4.53&custom_id=&send_type=gcm&aid=&fb_id=&fb_name=",
                web.lastPostData);

        follow(main, base + "pages/quiz?q=1");
        // Quiz pages are loaded with a GET, so they show up in getLastLoadedUrl and not as a post.
        assertEquals(base + "pages/quiz?q=1", web.getLastLoadedUrl());

        follow(main, "https://ad.doubleclick.net/click?id=1");
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        // The ad click leaves the app as an ACTION_VIEW intent carrying the same URL.
        assertEquals("https://ad.doubleclick.net/click?id=1", out.getDataString());
    }

    @Test
    public void offlineShowsCantConnectAndRefreshRestartsHome() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With neither network type present the screen sees no connection at start.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        MainActivity main = open(home());
        // Nothing is posted while offline.
        assertNull(web(main).lastPostedUrl);
        assertEquals(app.getString(R.string.CantConnect), ShadowToast.getTextOfLatestToast());
        View badload = main.findViewById(R.id.badload);
        assertEquals(View.VISIBLE, badload.getVisibility());
        assertEquals(R.drawable.err2, shadowOf(badload.getBackground()).getCreatedFromResId());

        // Cleared so that the next check sees the toast shown for the followed link and not the
        // start-up one.
        ShadowToast.reset();
        follow(main, base + "pages/next");
        assertEquals(app.getString(R.string.CantConnect), ShadowToast.getTextOfLatestToast());

        // Refresh restarts the screen as the splash would, with first=yes, and finishes the
        // current instance.
        main.findViewById(R.id.refresh).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("yes", again.getStringExtra("first"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void loadErrorsAndPageTimeoutShowTheirOverlay() throws Exception {
        MainActivity main = open(home());
        WebView view = main.findViewById(R.id.webview);
        WebViewClient client = web(main).getWebViewClient();
        View badload = main.findViewById(R.id.badload);
        TextView errText = main.findViewById(R.id.errText);

        // Starting a page arms the screen's load timer; 61 seconds of looper time pass it without
        // the page finishing.
        client.onPageStarted(view, base + "pages/slow", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The overlay text may be set after the idle, so the test polls for it.
        assertTrue(Host.runUntil(() -> "Connection Timeout".contentEquals(errText.getText()), 5000));
        assertEquals(R.drawable.err3, shadowOf(badload.getBackground()).getCreatedFromResId());

        Object[][] cases = { // one row for each kind of branch: err1, err3, err2, err1 with the default text
                {WebViewClient.ERROR_AUTHENTICATION, R.drawable.err1, "Auth Error"},
                {WebViewClient.ERROR_TIMEOUT, R.drawable.err3, "Connection Timeout"},
                {WebViewClient.ERROR_HOST_LOOKUP, R.drawable.err2, "Host Lookup Error"},
                {WebViewClient.ERROR_FILE, R.drawable.err1, "File"}};
        for (Object[] c : cases) {
            // Cleared so each row sees the drawable set by its own error, not one left from the
            // previous row.
            badload.setBackground(null);
            client.onReceivedError(view, (int) c[0], "error", base + "pages/home");
            assertEquals(c[2], errText.getText().toString());
            // The expected text labels a failing row.
            assertEquals(c[2].toString(), c[1], shadowOf(badload.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity main = open(home());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first press only shows the exit toast; after 2100 ms the two-second window has
        // closed, so the next press starts over and the third, within the window, finishes the
        // screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationPermissionIsAsked() {
        MainActivity main = open(home());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void startUrlWithoutLinkLoadsNothing() {
        // A goto_url with no link parameter leaves the WebView with nothing posted and nothing
        // loaded.
        PostRecordingWebView web = web(open(new Intent(app, MainActivity.class)
                .putExtra("goto_url", "//app.channel.example/?mode=web&ga=Home")));
        assertNull(web.lastPostedUrl);
        assertNull(web.getLastLoadedUrl());
    }
}
