/*
 * Tests how the home page's WebViewClient routes links. Links to the app's own root address carry
 * a command in their mode, app or web parameter. mode=web loads the link here with a POST, the
 * live and popup modes start their screens, and app and web links open outside. Ordinary pages of
 * the app's site are posted, while other sites are loaded without device data. An unknown mode
 * does nothing. A ga parameter is sent as a screen view after decoding, and the checks count the
 * Tracker log lines.
 */
package com.lorrenix.mono29;

import static com.lorrenix.mono29.HomeScreenTest.follow;
import static com.lorrenix.mono29.HomeScreenTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorrenix.mono29.activity.ContentWebviewActivity;
import com.lorrenix.mono29.activity.LiveTVActivity;
import com.lorrenix.mono29.activity.MainActivity;
import com.lorrenix.mono29.audio.LiveAudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Routing of the links the home page hands to MyWebClient, and their analytics (issue 4). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class LinkRoutingTest {

    private String base;
    private String root;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        base = Host.start();
        main = Host.openHome().get();
        // Root address of app commands, built on the local server's base.
        root = base + "pages/app?";
    }

    /**
     * Follows the link and returns the activity it started, or null when it started none.
     */
    private Intent started(String link) {
        follow(main, link);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rootLinksLoadHereOrOpenTheirScreens() {
        // The link value keeps its own query while the ga parameter is dropped:
        // ...news?id=3&ga=News is posted as ...news?id=3.
        follow(main, root + "mode=web&link=" + base + "pages/news?id=3&ga=News");
        assertEquals(base + "pages/news?id=3", web(main).lastPostedUrl);
        follow(main, base + "pages/other");
        assertEquals(base + "pages/other", web(main).lastPostedUrl);
        follow(main, "https://elsewhere.example/page"); // another site's page gets no device data
        assertEquals("https://elsewhere.example/page", web(main).getLastLoadedUrl());
        assertEquals(base + "pages/other", web(main).lastPostedUrl);
        assertNull("the root in a query is no command", started(base + "pages/other?back=" + root + "&mode=live"));

        // The live modes start LiveTVActivity with livemode set and finish the home screen.
        Intent live = started(root + "mode=live");
        assertEquals(LiveTVActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("live29", live.getStringExtra("livemode"));
        assertTrue(main.isFinishing());
        assertEquals("liveplus", started(root + "mode=liveplus").getStringExtra("livemode"));
        assertEquals(LiveAudioActivity.class.getName(), started(root + "mode=livemonofresh").getComponent().getClassName());

        String popup = root + "mode=popup2&popup_title=Schedule";
        Intent content = started(popup);
        assertEquals(ContentWebviewActivity.class.getName(), content.getComponent().getClassName());
        // The popup screen gets the whole command link as goto_url and popup_title as its title.
        assertEquals(popup, content.getStringExtra("goto_url"));
        assertEquals("Schedule", content.getStringExtra("title"));

        // a root stored without its scheme, as the in-code default, still matches its links
        main.getSharedPreferences("MONO29", 0).edit().putString("ROOT_CUSTOM_URL", "//app.channel.example").commit();
        assertEquals("liveplus", started("https://app.channel.example/?mode=liveplus").getStringExtra("livemode"));
    }

    @Test
    public void appAndWebLinksOpenOutside() throws Exception {
        // An app link names a package and a fallback URL.
        String app = root + "app=com.example.player&url=https://player.example/watch";
        Intent view = started(app);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://player.example/watch", view.getDataString());

        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Once a launcher activity exists for the package, the same link opens that app instead of
        // the URL.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(player, launcher);
        assertEquals(player, started(app).getComponent());

        // A web link opens its URL outside the app.
        Intent web = started(root + "web=https://www.channel.example/about");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.channel.example/about", web.getDataString());
    }

    @Test
    public void unknownModeDoesNothing() {
        // The URL posted when the home screen opened, which an unknown mode must leave in place.
        String home = web(main).lastPostedUrl;
        assertNull(started(root + "mode=karaoke"));
        assertEquals(home, web(main).lastPostedUrl);
        assertNull(web(main).getLastLoadedUrl());
        assertFalse(main.isFinishing());
    }

    @Test
    public void gaParameterBecomesScreenViewAndEmptyGaSendsNothing() {
        ShadowLog.clear();
        // Example: ga=Home%2520Page decodes once to Home%20Page and once more to "Home Page",
        // which the hit's cd field carries.
        follow(main, base + "pages/other?ga=Home%2520Page");
        assertEquals(1, hits());
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("&cd=Home Page"));

        ShadowLog.clear(); // a "%" left after the first decoding
        // Sale%2520100%25 decodes once to "Sale%20100%"; the second decoding must keep the
        // trailing "%" and yield "Sale 100%".
        follow(main, base + "pages/other?ga=Sale%2520100%25");
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("&cd=Sale 100%"));

        ShadowLog.clear();
        // An empty ga still lets the link load, but sends no hit.
        follow(main, root + "mode=web&link=" + base + "pages/other&ga=");
        assertEquals(base + "pages/other", web(main).lastPostedUrl);
        assertEquals(0, hits());
    }

    /** Hits the GA stand-in's Tracker sent (it logs each one). */
    private static long hits() {
        // Counts only the Tracker lines that begin with "send ", which is what a sent hit logs.
        return ShadowLog.getLogsForTag("Tracker").stream().filter(l -> l.msg.startsWith("send ")).count();
    }
}
