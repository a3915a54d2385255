/*
 * Tests replay links followed from the home page. follow hands a link to MainActivity, which must
 * start RerunActivity with content_url, value and ad_url extras; a link with seeme_video_id is
 * checked first and opens only when allowed, otherwise it shows the geoblocking toast.
 * RerunActivity's player is read from its PlayerView, and its DRM licence settings are read by
 * reflection from the player manager's media source and compared with values the home page stored
 * in the MONO29 preferences. Player releases are counted from ExoPlayer's own log lines, so pause,
 * resume and back can be checked without reaching into the player.
 */
package com.lorrenix.mono29;

import static com.lorrenix.mono29.HomeScreenTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lorrenix.mono29.activity.MainActivity;
import com.lorrenix.mono29.activity.RerunActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

/** Replay links: geoblocking check, RerunActivity and PlayerManager (issue 5). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class ReplayTest {

    /**
     * Set before each test: the server's base URL, the replay playlist on it, and the opened home
     * screen.
     */
    private String base;
    private String video;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        base = Host.start();
        video = base + "pages/stream/rerun.m3u8";
        // Opening the home page stores the config, including the DRM preference keys read later.
        main = Host.openHome().get();
    }

    /** Players ExoPlayer has released (it logs each release). */
    private static long releases() {
        // The count covers every ExoPlayerImpl release logged so far in the test, so it only
        // grows.
        return ShadowLog.getLogsForTag("ExoPlayerImpl").stream().filter(l -> l.msg.startsWith("Release ")).count();
    }

    @Test
    public void videoLinkOpensReplayThatPlaysAndReleasesWhenLeft() throws Exception {
        // A socket bound to a free port accepts connections but never replies, which keeps the
        // player buffering; try-with-resources closes it when the test ends.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            String stalled = "http://127.0.0.1:" + silent.getLocalPort() + "/rerun.m3u8"; // never answers: buffering
            follow(main, base + "pages/app?video=" + stalled + "&value=token-1");
            Intent rerun = shadowOf(main).getNextStartedActivity();
            assertEquals(RerunActivity.class.getName(), rerun.getComponent().getClassName());
            assertEquals(stalled, rerun.getStringExtra("content_url"));
            assertEquals("token-1", rerun.getStringExtra("value"));

            ActivityController<RerunActivity> screen = Robolectric.buildActivity(RerunActivity.class, rerun).setup();
            PlayerView playerView = screen.get().findViewById(R.id.player_view);
            Player player = playerView.getPlayer();
            assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
            assertEquals(View.VISIBLE, screen.get().findViewById(R.id.progressBar).getVisibility());
            SharedPreferences sp = main.getSharedPreferences("MONO29", 0);
            // playerManager and mediaSource are private, so they are read by reflection and
            // LiveTVTest.licence pulls out the DRM callback.
            HttpMediaDrmCallback licence = LiveTVTest.licence(
                    ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "playerManager"), "mediaSource"));
            // The licence URL must be the DRM_RERUN_PROXY value the home page stored.
            assertEquals(sp.getString("DRM_RERUN_PROXY", null), ReflectionHelpers.getField(licence, "defaultLicenseUrl"));
            Map<String, String> headers = ReflectionHelpers.getField(licence, "keyRequestProperties");
            // The link's value travels as a request header whose name is stored under
            // DRM_RERUN_HEADER.
            assertEquals("token-1", headers.get(sp.getString("DRM_RERUN_HEADER", null)));

            screen.pause();
            // Pausing releases the player: first release.
            assertEquals(1, releases());
            screen.resume();
            // Resuming must build a new player rather than reuse the released one.
            assertNotSame(player, playerView.getPlayer());
            // Back releases the second player, so the count reaches 2, and the screen finishes.
            screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(2, releases());
            assertTrue(screen.get().isFinishing());
        }
    }

    @Test
    public void seeMeVideoOpensOnlyWhenAllowed() throws Exception {
        follow(main, base + "pages/app?video=" + video + "&seeme_video_id=clip-7&value=token-1");
        // The permission check for seeme_video_id is asynchronous, so the start is polled for up
        // to 10 seconds.
        assertTrue(Host.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        assertEquals(RerunActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The server is expected to refuse blocked-1, so a toast appears and no activity starts.
        follow(main, base + "pages/app?video=" + video + "&seeme_video_id=blocked-1&value=token-1");
        String blocked = main.getString(R.string.geoblocking);
        assertTrue(Host.runUntil(() -> blocked.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void imaLinkPlaysWithTheDecodedAdTagAndNoValue() throws Exception {
        String tag = base + "pages/ads/ima-tag?sz=640x480&description_url=home";
        // ad_url=raw is not passed on: ad_url takes the ima value, whose placeholder tokens must
        // come back as the query characters in tag.
        follow(main, base + "pages/app?video=" + video + "&ad_url=raw&ima="
                + base + "pages/ads/ima-tag_qqq_sz=640x480_aaa_description__uuu_=home");
        Intent rerun = shadowOf(main).getNextStartedActivity();
        assertEquals(tag, rerun.getStringExtra("ad_url"));
        // With no value parameter the value extra is absent.
        assertNull(rerun.getStringExtra("value"));

        // Clearing the log first means the ImaAdsLoader check sees only this screen's loader.
        ShadowLog.clear();
        RerunActivity screen = Robolectric.buildActivity(RerunActivity.class, rerun).setup().get();
        assertNotNull(((PlayerView) screen.findViewById(R.id.player_view)).getPlayer());
        assertTrue(ShadowLog.getLogsForTag("ImaAdsLoader").stream().anyMatch(l -> l.msg.equals("new ImaAdsLoader " + tag)));
        // The test page is no playlist: the player stops buffering, and the progress bar goes.
        ProgressBar progress = screen.findViewById(R.id.progressBar);
        // Each poll moves the system clock 50 ms, for up to 10 seconds of polling.
        assertTrue(Host.runUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50)); // the player's own looper waits on this clock
            return progress.getVisibility() == View.GONE;
        }, 10000));
    }
}
