/*
 * Checks the opt-out screen in one run of its lifecycle under Robolectric. Building the activity
 * must load the opt-out URL into its WebView. A main-frame load error passed to that WebView's
 * client must show as a toast carrying the error's description. Pausing, stopping and destroying
 * the activity must leave a "close" entry under the AppSdk log tag. All three checks share one
 * activity controller, so the steps must run in this order.
 */
package com.lorrenix.mono29;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrenix.mono29.activity.OptOutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OptOutTest {

    private static final String OPT_OUT_URL = "https://optout.example.com/?appid=YOUR_NIELSEN_APP_ID";

    @Test
    public void optOutLoadsNielsenPageToastsErrorsAndClosesSdk() {
        // setup() runs create, start and resume, so the activity has already asked its WebView for
        // a page before the next line.
        ActivityController<OptOutActivity> optOut = Robolectric.buildActivity(OptOutActivity.class).setup();
        WebView web = optOut.get().findViewById(R.id.webView);
        // The shadow records loadUrl calls, and the match is exact, query string included.
        assertEquals(OPT_OUT_URL, shadowOf(web).getLastLoadedUrl());

        // The error the WebView reports when the page cannot be reached.
        WebResourceRequest request = new WebResourceRequest() {
            // WebResourceRequest is an interface, so the failing request is built by hand and
            // claims the main frame, as a failed page load does.
            public Uri getUrl() { return Uri.parse(OPT_OUT_URL); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // Robolectric's WebView never fetches anything, so the error is handed straight to the
        // client the activity installed.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
        // The toast must show the description text itself, not the error code.
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

        optOut.pause().stop().destroy();
        // ShadowLog keeps every android.util.Log call, and the message must equal "close" exactly.
        assertTrue(ShadowLog.getLogsForTag("AppSdk").stream().anyMatch(log -> log.msg.equals("close")));
    }
}
