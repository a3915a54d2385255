/*
 * Feeds data messages to the messaging service and checks the notification it posts and the intent
 * a tap on it starts. Routing follows the mode parameter of goto_url: live and liveplus open
 * LiveTVActivity with a livemode extra, popup opens ContentWebviewActivity and stores the push in
 * the MONO29 preferences, and any other mode or no link opens MainActivity. The last two tests
 * cover a push tapped while the app is in the background, where TitleActivity receives the same
 * data as launcher extras and must route it the same way. push and tap are also used by PopupTest.
 */
package com.lorrenix.mono29;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;
import com.lorrenix.mono29.activity.ContentWebviewActivity;
import com.lorrenix.mono29.activity.LiveTVActivity;
import com.lorrenix.mono29.activity.MainActivity;
import com.lorrenix.mono29.activity.TitleActivity;
import com.lorrenix.mono29.manager.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Hands a data message to the service as Firebase would; returns the notification it posts. */
    static Notification push(String... keyValues) {
        // keyValues alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        // A fresh service is set up for each push and given the message directly, with no Firebase
        // connection involved.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        Context app = RuntimeEnvironment.getApplication();
        // Reads the notification posted under id 0, so this assumes the service uses that id; a
        // later push under it replaces the earlier one and is returned instead.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /** The intent a tap on the notification starts. */
    static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Checks every 100 ms until an intent appears or ms runs out, then returns null; with ms =
     * 3000 that is at most 30 checks.
     */
    static Intent nextStarted(Activity activity, long ms) throws InterruptedException {
        Intent next = null;
        for (long waited = 0; next == null && waited < ms; waited += 100) {
            Thread.sleep(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void livePushBecomesNotificationOpeningLiveInItsMode() throws Exception {
        String base = Host.start();
        // With invalid data refused, EXTRA_PICTURE below is present only if the server's PNG
        // really decoded.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // only a real picture decodes, as on a device
        Notification n = push("title", "Live now", "message", "Channel 29 is on air",
                "picture_url", base + "pages/push/picture.png",
                "goto_url", base + "pages/app/?mode=live", "message_id", "m-live");

        // Pushes are posted on this notification channel.
        assertEquals("SampleTV_01", n.getChannelId());
        assertEquals("Live now", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Channel 29 is on air", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon_small, n.getSmallIcon().getResId());
        assertTrue("big picture", n.extras.containsKey(Notification.EXTRA_PICTURE));
        Intent open = tap(n);
        assertEquals(LiveTVActivity.class.getName(), open.getComponent().getClassName());
        // The tap intent carries goto_url and message_id unchanged, and mode=live becomes livemode
        // live29.
        assertEquals(base + "pages/app/?mode=live", open.getStringExtra("goto_url"));
        assertEquals("m-live", open.getStringExtra("message_id"));
        assertEquals("live29", open.getStringExtra("livemode"));
        // LiveTVActivity must create from this exact intent without throwing.
        assertNotNull(Robolectric.buildActivity(LiveTVActivity.class, open).create().get());
    }

    @Test
    public void pushRoutesByTheModeOfItsLink() throws Exception {
        String base = Host.start();
        assertEquals("liveplus", tap(push("goto_url", base + "pages/app/?mode=liveplus")).getStringExtra("livemode"));

        Intent popup = tap(push("message", "Read this", "goto_url", base + "pages/app/?mode=popup&link=x", "message_id", "m-pop"));
        assertEquals(ContentWebviewActivity.class.getName(), popup.getComponent().getClassName());
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("MONO29", Context.MODE_PRIVATE);
        // A popup push stores its goto_url, message_id and message under these keys for the pop-up
        // to read later.
        assertEquals(base + "pages/app/?mode=popup&link=x", sp.getString("GOTO_URL", null));
        assertEquals("m-pop", sp.getString("MESSAGE_ID", null));
        assertEquals("Read this", sp.getString("NOTI_MESSAGE", null));

        // A push without picture_url or goto_url has no big picture and opens MainActivity with
        // only its message id.
        Notification plain = push("title", "Hello", "message_id", "m-plain");
        assertFalse(plain.extras.containsKey(Notification.EXTRA_PICTURE));
        Intent home = tap(plain);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("m-plain", home.getStringExtra("message_id"));
        assertNull(home.getStringExtra("goto_url"));

        Intent other = tap(push("goto_url", base + "pages/app/?mode=quiz", "message_id", "m-quiz"));
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(base + "pages/app/?mode=quiz", other.getStringExtra("goto_url"));
        assertEquals("m-quiz", other.getStringExtra("message_id"));
        // Any other mode opens MainActivity with goto_url and first set to "yes".
        assertEquals("yes", other.getStringExtra("first"));
    }

    /** A push tapped while the app is in the background: the launcher activity gets its data as extras. */
    static Activity launch(String gotoUrl) {
        // ACTION_MAIN with the launcher category mirrors how the system starts the app from a
        // background push, with the push data as extras.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), TitleActivity.class)
                .putExtra("goto_url", gotoUrl).putExtra("message_id", "m-1").putExtra("message", "Read this");
        return Robolectric.buildActivity(TitleActivity.class, launch).setup().get();
    }

    @Test
    public void pushLaunchOpensItsTargetOnce() throws Exception {
        String base = Host.start();
        Activity title = launch(base + "pages/app/?mode=live");
        // The target must be started within 1600 ms, and the second read checks that it was
        // started only once.
        Thread.sleep(1600);
        Intent next = shadowOf(title).getNextStartedActivity();
        assertEquals(LiveTVActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("live29", next.getStringExtra("livemode"));
        assertEquals("m-1", next.getStringExtra("message_id"));
        assertNull("opened once", shadowOf(title).getNextStartedActivity());
    }

    @Test
    public void pushLaunchRoutesByMode() throws Exception {
        String base = Host.start();
        // The mixed-case LivePlus must still give livemode liveplus.
        assertEquals("liveplus", nextStarted(launch(base + "pages/app/?mode=LivePlus"), 3000).getStringExtra("livemode"));

        Intent popup = nextStarted(launch(base + "pages/app/?mode=popup&link=x"), 3000);
        assertEquals(ContentWebviewActivity.class.getName(), popup.getComponent().getClassName());
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("MONO29", Context.MODE_PRIVATE);
        // The launch path stores the message id and message just as the push path does.
        assertEquals("m-1", sp.getString("MESSAGE_ID", null));
        assertEquals("Read this", sp.getString("NOTI_MESSAGE", null));

        Intent other = nextStarted(launch(base + "pages/app/?mode=quiz"), 3000);
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("yes", other.getStringExtra("first"));
        // As with a push, an unknown mode opens MainActivity with first set to "yes" and goto_url
        // passed on.
        assertEquals(base + "pages/app/?mode=quiz", other.getStringExtra("goto_url"));
    }
}
