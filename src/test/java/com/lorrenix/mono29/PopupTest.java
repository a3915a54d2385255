/*
 * Tests the pop-up web screen, opened either from a tapped push or directly as the home page opens
 * it. Each test first runs storeConfig, which starts the local feed server and the home page so
 * that the feed's config is stored before the pop-up reads it. The pop-up loads its target with a
 * POST, which PostRecordingWebView records, so web() reads the last posted URL and body. Link
 * routing is checked by calling the installed WebViewClient directly and then reading either the
 * WebView's last loaded URL or the activity's queue of started intents. Asynchronous reports are
 * found by scanning captured logs with logged and Host.runUntil.
 */
package com.lorrenix.mono29;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorrenix.mono29.activity.ContentWebviewActivity;
import com.lorrenix.mono29.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Swapping in PostRecordingWebView is what makes lastPostedUrl and lastPostData available through
 * web().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class PopupTest {

    private static final Context APP = RuntimeEnvironment.getApplication();

    /** Starts the feed server and runs the home page once, which stores the feed's config. */
    static String storeConfig() throws Exception {
        // The server must be up before the home page runs, because the home page fetches the
        // config from it.
        String base = Host.start();
        Host.openHome();
        return base;
    }

    static boolean logged(String text) {
        // A substring match over all captured logs, so an entry anywhere earlier in the same test
        // counts as well.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    static String toolbarText(ContentWebviewActivity popup) {
        return ((TextView) popup.findViewById(R.id.toolbar_title)).getText().toString();
    }

    static PostRecordingWebView web(ContentWebviewActivity popup) {
        // Shadow.extract gives the shadow instance, which is a PostRecordingWebView because of the
        // class's @Config.
        return Shadow.extract((WebView) popup.findViewById(R.id.webview));
    }

    @Test
    public void popupPushOpensItsPageReportsItAndClosesToHome() throws Exception {
        String base = storeConfig();
        // goto_url is a popup-mode app link whose link parameter points at pages/promo on the same
        // server.
        Intent open = PushTest.tap(PushTest.push("title", "Sale", "message", "Big sale today",
                "goto_url", base + "pages/app/?mode=popup&link=" + base + "pages/promo", "message_id", "m-7"));
        ContentWebviewActivity popup = Robolectric.buildActivity(ContentWebviewActivity.class, open).setup().get();

        // The toolbar shows the push's message, not its title "Sale".
        assertEquals("Big sale today", toolbarText(popup));
        // The pop-up posts to the link target, not to goto_url itself.
        assertEquals(base + "pages/promo", web(popup).lastPostedUrl);
        // Only the start of the body is fixed: the device id, send_type=gcm and the version key;
        // the version value is not checked.
        assertTrue(web(popup).lastPostData.startsWith("udid=" + Host.DEVICE_ID + "&send_type=gcm&version="));
        // The open report is asynchronous, so the log is polled for up to 10000 ms.
        assertTrue("opened reported", Host.runUntil(() -> logged("FeedOpenFCMCallBack >>>>>>>>>>>>>>>>>> success"), 10000));

        Toolbar toolbar = popup.findViewById(R.id.toolbar);
        // The toolbar's navigation button has no id, so every ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        Intent home = shadowOf(popup).getNextStartedActivity();
        assertTrue(popup.isFinishing());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Null extras mean the plain home page, with no goto_url or message id passed on.
        assertNull("the home page, no other", home.getExtras());
    }

    @Test
    public void popupRoutesItsLinks() throws Exception {
        String base = storeConfig();
        // Built by hand with mode=popup2 and an explicit title, as the home page does rather than
        // a push.
        Intent open = new Intent(APP, ContentWebviewActivity.class) // as the home page opens a pop-up
                .putExtra("goto_url", base + "pages/app/?mode=popup2&link=" + base + "pages/promo").putExtra("title", "Promo");
        ContentWebviewActivity popup = Robolectric.buildActivity(ContentWebviewActivity.class, open).setup().get();
        assertEquals("Promo", toolbarText(popup));
        WebView view = popup.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A popup link followed inside the pop-up is handled in place: the new link target is
        // posted and popup_title becomes the toolbar text.
        assertTrue(client.shouldOverrideUrlLoading(view, base + "pages/app/?mode=popup&link=" + base + "pages/next&popup_title=Next"));
        assertEquals(base + "pages/next", web(popup).lastPostedUrl);
        assertEquals("Next", toolbarText(popup));

        // A link carrying a web parameter leaves the app: an ACTION_VIEW intent opens the
        // parameter's URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://mono29app.com/?web=https://shop.example.com/item"));
        Intent outside = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://shop.example.com/item", outside.getDataString());

        // This host stays inside the pop-up through loadUrl, and no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://news.mono29.example/story"));
        assertEquals("https://news.mono29.example/story", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(popup).getNextStartedActivity());

        // Any other host goes to an outside viewer with the URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example.org/page"));
        assertEquals("https://other.example.org/page", shadowOf(popup).getNextStartedActivity().getDataString());
        // The app-link root appears only inside this URL's query, and the test expects it still to
        // be treated as an outside link.
        String rootInQuery = "https://other.example.org/page?r=" + base + "pages/app&mode=popup&link=" + base + "pages/next";
        assertTrue(client.shouldOverrideUrlLoading(view, rootInQuery));
        assertEquals(rootInQuery, shadowOf(popup).getNextStartedActivity().getDataString());
    }

    @Test
    public void popupShowsTimeoutAndOfflineScreens() throws Exception {
        String base = storeConfig();
        Intent open = new Intent(APP, ContentWebviewActivity.class).putExtra("goto_url", base + "pages/app/?mode=popup2&link=" + base + "pages/slow");
        ContentWebviewActivity popup = Robolectric.buildActivity(ContentWebviewActivity.class, open).setup().get();
        WebView view = popup.findViewById(R.id.webview);
        // Robolectric's WebView never starts loading, so onPageStarted is called by hand to start
        // the screen's timeout.
        shadowOf(view).getWebViewClient().onPageStarted(view, base + "pages/slow", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the page never completes
        TextView errText = popup.findViewById(R.id.errText);
        // The error text may be set after the looper advance, so it is polled for up to 5 seconds.
        assertTrue(Host.runUntil(() -> "Connection Timeout".contentEquals(errText.getText()), 5000));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.badload).getVisibility());

        ShadowConnectivityManager network = shadowOf(APP.getSystemService(ConnectivityManager.class));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With no mobile or wifi network info the app sees the device as offline.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // A second activity built from the same intent must find the device offline on start-up,
        // showing the CantConnect toast and the bad-load view and posting nothing.
        ContentWebviewActivity offline = Robolectric.buildActivity(ContentWebviewActivity.class, open).setup().get();
        assertEquals(APP.getString(R.string.CantConnect), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.badload).getVisibility());
        assertNull(web(offline).lastPostedUrl);
    }

    @Test
    public void popupPushWithoutMessageIdReportsNoEarlierId() throws Exception {
        String base = storeConfig();
        String gotoUrl = base + "pages/app/?mode=popup&link=" + base + "pages/promo";
        // The first push stores m-1, and the second push, which has no message_id, must leave no
        // MESSAGE_ID behind.
        PushTest.push("message", "First", "goto_url", gotoUrl, "message_id", "m-1");
        Intent open = PushTest.tap(PushTest.push("message", "Second", "goto_url", gotoUrl));
        SharedPreferences sp = APP.getSharedPreferences("MONO29", Context.MODE_PRIVATE);
        assertFalse(sp.contains("MESSAGE_ID"));

        ContentWebviewActivity popup = Robolectric.buildActivity(ContentWebviewActivity.class, open).setup().get();
        assertEquals("Second", toolbarText(popup));
        assertEquals(base + "pages/promo", web(popup).lastPostedUrl);
        assertTrue(Host.runUntil(() -> logged("FeedOpenFCMCallBack"), 10000));
        // A report is made, but its success line must not appear, because no message id is left to
        // report.
        assertFalse("no earlier message reported", logged("FeedOpenFCMCallBack >>>>>>>>>>>>>>>>>> success"));
    }
}
