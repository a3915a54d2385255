/*
 * Drives the audio playback service through its notification the way a user would, then checks an
 * idle service. Each step turns a PendingIntent from the posted notification back into a service
 * command through send, with start ids 1 and 2 in order. The Stop button takes the service out of
 * the foreground and leaves a notification with a Play button, Play brings it back, and a
 * swipe-away stops the service. Playback state is read from a static getter rather than from the
 * service instance, and the notification manager shadow is checked for leftovers at the end of
 * each test.
 */
package com.lorrenix.mono29;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorrenix.mono29.audio.LiveAudioActivity;
import com.lorrenix.mono29.audio.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    /**
     * Both fields are built for each test instance, and each test checks that the manager holds no
     * notification at its end.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Hands the Intent that a notification's PendingIntent holds to the service, as Android would. */
    private static void send(ServiceController<PlayerService> service, PendingIntent pi) {
        // send fails unless the PendingIntent was made immutable, then delivers its saved Intent
        // under start id 2, following the first command's id 1.
        assertTrue("no mutability flag", shadowOf(pi).isImmutable());
        service.withIntent(shadowOf(pi).getSavedIntent()).startCommand(0, 2);
    }

    private static void assertStopped() {
        // Any state other than 2 and 3 passes; those are the values the first test sees after PLAY
        // and after the Stop action.
        assertFalse(PlayerService.getPlaybackState() == 2 || PlayerService.getPlaybackState() == 3);
    }

    @Test
    public void notificationStopsPlaysAndDismisses() throws Exception {
        String url = Host.feedServer() + "pages/stream/radio.mp3";
        // create() then startCommand() mirrors a startService call carrying the PLAY action and
        // the stream URL from the local feed server.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                new Intent(app, PlayerService.class).setAction("audio.action.PLAY").putExtra("streaming_url", url))
                .create().startCommand(0, 1);
        assertEquals(2, PlayerService.getPlaybackState());
        // Robolectric keeps the last notification handed to startForeground.
        Notification playing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Music Station", playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stop", playing.actions[0].title);
        assertTrue(shadowOf(playing.contentIntent).isImmutable());
        // While playing, a tap opens LiveAudioActivity with isAudioMode and isPlayAudio both true.
        Intent tap = shadowOf(playing.contentIntent).getSavedIntents()[0];
        assertEquals(LiveAudioActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("isAudioMode", false) && tap.getBooleanExtra("isPlayAudio", false));

        // actions[0] is the Stop button here; after it the state must read 3.
        send(service, playing.actions[0].actionIntent);
        assertEquals(3, PlayerService.getPlaybackState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        List<Notification> shown = notifications.getAllNotifications();
        // After leaving the foreground the service must still post exactly one notification
        // through the manager.
        assertEquals(1, shown.size());
        Notification paused = shown.get(0);
        assertEquals("Play", paused.actions[0].title);
        // The default true makes a missing isAudioMode extra fail, so the paused notification must
        // set it to false.
        assertFalse(shadowOf(paused.contentIntent).getSavedIntents()[0].getBooleanExtra("isAudioMode", true));

        // Play on the paused notification returns the state to 2 and the service to the
        // foreground, with Stop as the first action again.
        send(service, paused.actions[0].actionIntent);
        assertEquals(2, PlayerService.getPlaybackState());
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertEquals("Stop", shadowOf(service.get()).getLastForegroundNotification().actions[0].title);

        // deleteIntent is what Android sends when the user swipes the notification away, and the
        // service must stop itself on it.
        send(service, paused.deleteIntent);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertStopped();
        // Destroying the service must also clear its notification.
        assertEquals(0, notifications.size());
    }

    @Test
    public void playWithoutUrlAndDismissOnIdleServiceDoNothing() {
        // PLAY with no streaming_url extra must neither start playback nor post a foreground
        // notification.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                new Intent(app, PlayerService.class).setAction("audio.action.PLAY")).create().startCommand(0, 1);
        assertStopped();
        assertNull(shadowOf(service.get()).getLastForegroundNotification());

        // DISMISS on a service that never played must still stop it.
        service.withIntent(new Intent(app, PlayerService.class).setAction("audio.action.DISMISS")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertStopped();
        assertEquals(0, notifications.size());
    }
}
