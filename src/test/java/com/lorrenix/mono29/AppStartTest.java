/*
 * Follows a cold start from the launcher: TitleActivity is built with the launcher intent and
 * polled until it starts the next screen. The test checks that this screen is MainActivity with
 * first=yes. It then builds MainActivity from that same intent and, through the
 * PostRecordingWebView shadow, checks the home URL and device data that the WebView posted.
 */
package com.lorrenix.mono29;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorrenix.mono29.activity.MainActivity;
import com.lorrenix.mono29.activity.TitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class AppStartTest {

    @Test
    public void launcherOpensTitleThenMainWithHomePage() throws Exception {
        Host.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), TitleActivity.class);
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class, launch).setup().get();

        Intent next = null;
        // Sleeps in real time rather than idling the looper; 50 rounds of 100 ms cap the wait at
        // about five seconds.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(title).getNextStartedActivity();
        }
        assertNotNull("splash opens the next screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("first"));

        // Uses the splash's own intent so that its extras reach MainActivity unchanged.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        PostRecordingWebView web = Shadow.extract((WebView) main.findViewById(R.id.webview));
        // The posted URL doubles as the failure message, which shows what was loaded instead.
        assertTrue(web.lastPostedUrl, web.lastPostedUrl.endsWith("?apppage=HOME"));
        assertTrue(web.lastPostData.contains("send_type=gcm"));
    }
}
