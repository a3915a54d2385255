/*
 * Tests LiveAudioActivity, opened in livemonofresh mode, together with PlayerService, the radio
 * service it starts and stops through intent actions. Every test first calls config(), which
 * stores the preferences, keeps the Host address without its trailing slash, and gives the device
 * a new ANDROID_ID. The activity's two WebView panes are driven by passing URLs to their
 * WebViewClients through link(). The intents the activity sends are then read back from
 * Robolectric's queues: services through nextService() and activities through
 * getNextStartedActivity(). The tests cover the video player with ads, switching to radio and
 * back, the reopen intent of the radio notification, link routing, Facebook sign-in, and
 * picture-in-picture.
 */
package com.lorrenix.mono29;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.facebook.login.LoginManager;
import com.lorrenix.mono29.activity.LiveTVActivity;
import com.lorrenix.mono29.activity.MainActivity;
import com.lorrenix.mono29.audio.LiveAudioActivity;
import com.lorrenix.mono29.audio.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class LiveAudioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Host address with no trailing slash, so the tests append paths that begin with
     * "/pages/".
     */
    private String base;
    private SharedPreferences sp;

    /** The config MainActivity stores from the feed server, a fresh device id (the server shows an ad on a device's first ask). */
    private void config() throws Exception {
        sp = LiveTVTest.storeConfig(app);
        base = Host.start().replaceAll("/$", "");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "radio-" + System.nanoTime());
    }

    private ActivityController<LiveAudioActivity> open(Intent intent) {
        // setup() takes the activity all the way to visible. Tests that need an earlier state
        // build it by hand instead.
        return Robolectric.buildActivity(LiveAudioActivity.class, intent).setup();
    }

    /** The Intent MainActivity sends for a mode=livemonofresh link (video mode). */
    private Intent fromMain() {
        return new Intent(app, LiveAudioActivity.class).putExtra("livemode", "livemonofresh");
    }

    private static WebView pane(LiveAudioActivity a, int id) {
        return a.findViewById(id);
    }

    private static void link(LiveAudioActivity a, int id, String url) {
        WebView view = pane(a, id);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Each call removes one intent from the application's started-service queue. Tests therefore
     * also call it just to drop intents they do not check.
     */
    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Null until the activity gives the PlayerView a player.
     */
    private static SimpleExoPlayer player(LiveAudioActivity a) {
        return (SimpleExoPlayer) ((PlayerView) a.findViewById(R.id.player)).getPlayer();
    }

    @Test
    public void videoModeOpensPanesStopsRadioAndPlaysStreamPageWithAds() throws Exception {
        config();
        // Only create() runs here, so the state right after onCreate can be checked before the
        // stream page starts.
        ActivityController<LiveAudioActivity> c = Robolectric.buildActivity(LiveAudioActivity.class, fromMain()).create();
        LiveAudioActivity a = c.get();
        WebView top = pane(a, R.id.webview1);
        String page = sp.getString("URL_WEB_LIVE_TOP_FRESH", null);
        assertEquals(page, shadowOf(top).getLastLoadedUrl());
        assertEquals(sp.getString("URL_WEB_LIVE_BOTTOM_FRESH", null), shadowOf(pane(a, R.id.webview2)).getLastLoadedUrl());
        ImageView image = a.findViewById(R.id.audioImg);
        // Glide tags its target view with the request, so a Request under this tag shows that an
        // image load began in onCreate.
        assertTrue(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) instanceof Request);
        // Opening video mode sends the dismiss action to the radio service.
        assertEquals("audio.action.DISMISS", nextService().getAction());

        // The page starts before the rest of the lifecycle. The checks below then show that the
        // URL was saved and that playback came after resume.
        shadowOf(top).getWebViewClient().onPageStarted(top, page, null);
        c.start().postCreate(null).resume().visible();
        assertEquals(page, sp.getString("CURRENT_STREAMING_URL", null));
        // Waits for both a media item and the ads-loader log line. The line uses base plus
        // "/pages/ads/ima-tag", so config() must have stripped the slash.
        assertTrue(Host.runUntil(() -> player(a) != null && player(a).getCurrentMediaItem() != null
                && ShadowLog.getLogsForTag("ImaAdsLoader").stream()
                .anyMatch(l -> l.msg.equals("new ImaAdsLoader " + base + "/pages/ads/ima-tag")), 10000));
        // The video player plays the .m3u8 stream, while the radio service is given the .mp3 one.
        assertEquals(base + "/pages/stream/radio.m3u8", player(a).getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void soundLinkPlaysRadioNotificationReopensAudioModeLiveLinkBackToVideo() throws Exception {
        config();
        String audioPage = sp.getString("URL_WEB_LIVE_TOP_FRESH_AUDIO", null);
        String videoPage = sp.getString("URL_WEB_LIVE_TOP_FRESH", null);
        LiveAudioActivity video = open(fromMain()).get();
        // Drops the dismiss intent queued by opening the screen, so the next call returns the play
        // intent.
        nextService();
        WebView top = pane(video, R.id.webview1);
        shadowOf(top).getWebViewClient().onPageStarted(top, videoPage, null);
        assertTrue(Host.runUntil(() -> player(video) != null && player(video).getCurrentMediaItem() != null, 10000));
        // The sound_audio link reloads the top pane with the audio page, shows the audio
        // background frame, and queues a play intent.
        link(video, R.id.webview1, base + "/pages/app/?mode=sound_audio");
        assertEquals(audioPage, shadowOf(top).getLastLoadedUrl());
        assertEquals(View.VISIBLE, video.findViewById(R.id.frameBackgroundAudio).getVisibility());
        Intent play = nextService();
        assertEquals("audio.action.PLAY", play.getAction());
        assertEquals(base + "/pages/stream/radio.mp3", play.getStringExtra("streaming_url"));

        // The service is built from the activity's own play intent, with start flags 0 and start
        // id 1. Later commands use ids 2 and 3.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        assertEquals(2, PlayerService.getPlaybackState());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Stop", n.actions[0].title);

        // The notification's content intent is the first one saved in its PendingIntent. It opens
        // a second activity, which loads the audio page.
        LiveAudioActivity audio = open(shadowOf(n.contentIntent).getSavedIntents()[0]).get();
        assertEquals(audioPage, shadowOf(pane(audio, R.id.webview1)).getLastLoadedUrl());
        // Opening in audio mode queued a service intent. After it runs, the state stays the same
        // and the last foreground notification is the same object.
        service.withIntent(nextService()).startCommand(0, 2);
        assertEquals(2, PlayerService.getPlaybackState());
        assertSame(n, shadowOf(service.get()).getLastForegroundNotification());

        // The live_audio link is sent on the first activity. The intent it queues makes the
        // service stop itself.
        link(video, R.id.webview1, base + "/pages/app/?mode=live_audio");
        service.withIntent(nextService()).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(PlayerService.getPlaybackState() == 2);
        assertEquals(videoPage, shadowOf(top).getLastLoadedUrl());
        // Back in video mode, the player view is visible again and holds the .m3u8 item.
        assertEquals(View.VISIBLE, video.findViewById(R.id.player).getVisibility());
        assertEquals(base + "/pages/stream/radio.m3u8", player(video).getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void liveTvStopsThePlayingRadio() throws Exception {
        config();
        // The radio service is started directly, with no LiveAudioActivity involved.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                new Intent(app, PlayerService.class).setAction("audio.action.PLAY")
                        .putExtra("streaming_url", base + "/pages/stream/radio.mp3")).create().startCommand(0, 1);
        // Opening the TV screen queues the dismiss action, and running it stops the service.
        Robolectric.buildActivity(LiveTVActivity.class,
                new Intent(app, LiveTVActivity.class).putExtra("livemode", "live29")).setup();
        Intent dismiss = nextService();
        assertEquals("audio.action.DISMISS", dismiss.getAction());
        service.withIntent(dismiss).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(PlayerService.getPlaybackState() == 2);
    }

    @Test
    public void linksRouteAsOnTheLiveTvScreen() throws Exception {
        config();
        LiveAudioActivity a = open(fromMain()).get();
        // This local variable hides the app field inside this test; here it holds the app page
        // URL.
        String app = base + "/pages/app/";
        // This outside link loads in the bottom pane itself. The URLs in the table below open
        // through ACTION_VIEW instead.
        link(a, R.id.webview2, "https://broadcaster.example/news");
        assertEquals("https://broadcaster.example/news", shadowOf(pane(a, R.id.webview2)).getLastLoadedUrl());
        link(a, R.id.webview2, app + "?dialogweb=" + base + "/pages/popup");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context wraps the activity itself.
        assertSame(a, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals(base + "/pages/popup", shadowOf((WebView) dialog.findViewById(R.id.webdialog)).getLastLoadedUrl());
        // Closing the dialog also reloads the bottom pane with its fresh-mode page.
        dialog.findViewById(R.id.close1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(sp.getString("URL_WEB_LIVE_BOTTOM_FRESH", null), shadowOf(pane(a, R.id.webview2)).getLastLoadedUrl());

        // Each pair is a link and the data of the ACTION_VIEW intent it should start. An app
        // command for a package that is not installed falls back to its url parameter, a web
        // command opens its web parameter, and a plain outside URL opens as it is.
        String[][] outside = {{app + "?app=com.example.none&url=https://store.example/a", "https://store.example/a"},
                {app + "?web=https://other.example/w", "https://other.example/w"},
                {"https://other.example/page", "https://other.example/page"}};
        for (String[] l : outside) {
            link(a, R.id.webview2, l[0]);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(l[1], view.getDataString());
        }
        // The phone permission has not been granted, so a telno link asks for CALL_PHONE instead
        // of calling.
        link(a, R.id.webview2, app + "?telno=021234567");
        assertEquals("android.permission.CALL_PHONE", shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        // A mode=web link starts MainActivity with the whole link as backLink and finishes this
        // screen.
        link(a, R.id.webview1, app + "?mode=web&link=x");
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(app + "?mode=web&link=x", main.getStringExtra("backLink"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void facebookLinksSignInAndOut() throws Exception {
        config();
        LiveAudioActivity a = open(fromMain()).get();
        link(a, R.id.webview2, base + "/pages/app/?mode=facebook-login");
        // Sign-in is asynchronous. This wait is shorter, 5000 rather than 10000.
        assertTrue(Host.runUntil(() -> LoginManager.LOCAL_USER_ID.equals(sp.getString("FB_ID", null)), 5000));
        assertEquals(LoginManager.LOCAL_USER_NAME, sp.getString("FB_NAME", null));
        link(a, R.id.webview2, base + "/pages/app/?mode=facebook-logout&fblogin_backurl=" + base + "/pages/home");
        // After logout, FB_ID holds an empty string rather than being removed.
        assertEquals("", sp.getString("FB_ID", null));
    }

    @Test
    public void homeEntersPictureInPictureAndLandscapeShowsOnlyTheVideo() throws Exception {
        config();
        // Enabled before the activity is built, so the activity sees the feature from the start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        ActivityController<LiveAudioActivity> c = open(fromMain());
        LiveAudioActivity a = c.get();
        assertTrue(Host.runUntil(() -> player(a) != null, 10000));
        // Simulates leaving with Home, which calls onUserLeaveHint and enters picture-in-picture.
        c.userLeaving();
        assertTrue(a.isInPictureInPictureMode());

        // Switching the qualifiers and then calling configurationChange hides the web frame and
        // sets the fullscreen flag. Switching back to portrait shows the frame again.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertEquals(View.GONE, a.findViewById(R.id.frameWeb1).getVisibility());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameWeb1).getVisibility());
    }

    @Test
    public void leavingBeforeTheVideoStartsWorks() throws Exception {
        config();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // Types 0 and 1 are ConnectivityManager's mobile and Wi-Fi types. Clearing both leaves the
        // device offline while the screen opens, and the mobile entry is kept to restore later.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(0);
        shadowOf(cm).setNetworkInfo(0, null);
        shadowOf(cm).setNetworkInfo(1, null);
        ActivityController<LiveAudioActivity> c = open(fromMain());
        c.userLeaving();
        assertTrue(c.get().isInPictureInPictureMode());
        // The system callback is called directly, as Robolectric does not deliver it after
        // userLeaving.
        c.get().onPictureInPictureModeChanged(true, new Configuration());
        // The state is saved between pause and stop, the same order the platform uses.
        c.pause().saveInstanceState(new Bundle()).stop().destroy();

        Bundle state = new Bundle();
        state.putLong(LiveAudioActivity.ARG_VIDEO_POSITION, 5000); // coming back before the player exists
        LiveAudioActivity again = Robolectric.buildActivity(LiveAudioActivity.class, fromMain()).setup(state).get();
        shadowOf(cm).setNetworkInfo(0, mobile); // online again, no live-ads answer yet
        // Even with no player built before, this link shows the player view.
        link(again, R.id.webview1, base + "/pages/app/?mode=live_audio");
        assertEquals(View.VISIBLE, again.findViewById(R.id.player).getVisibility());
    }
}
