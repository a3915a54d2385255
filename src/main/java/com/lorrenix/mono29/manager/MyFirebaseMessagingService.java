/*
 * Turns incoming Firebase Cloud Messaging data messages into a single system notification.
 * onMessageReceived reads the title, message, picture, target URL and message id from the data map
 * and downloads the picture if one is given. It hands all of these to sendNotification, which
 * picks the activity to open from the target URL and posts the notification on one channel.
 * Refreshed registration tokens are kept only in a field of this service instance.
 */
package com.lorrenix.mono29.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrenix.mono29.R;
import com.lorrenix.mono29.activity.ContentWebviewActivity;
import com.lorrenix.mono29.activity.LiveTVActivity;
import com.lorrenix.mono29.activity.MainActivity;
import com.lorrenix.mono29.helper.LogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private SharedPreferences sp;
    private String mToken;

    private Bitmap bitmap;
    private SharedPreferences.Editor editor;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogHelper.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogHelper.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogHelper.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Get title,message,id
        String messageTitle = remoteMessage.getData().get("title");
        // Title and body come from the data map, not from the notification payload, so a message
        // without these keys gives a notification with null title and text.
        String messageBody = remoteMessage.getData().get("message");
        String pictureUrl = remoteMessage.getData().get("picture_url");
        String gotoUrl = remoteMessage.getData().get("goto_url");
        String messageId = remoteMessage.getData().get("message_id");

        // The editor is opened for every message but written only in the popup branch of
        // sendNotification.
        sp = getSharedPreferences("MONO29", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Do not reuse the picture of a previous message
        bitmap = null;
        // The download blocks the calling thread. On any failure it returns null, and the
        // notification is posted without a big picture.
        if (pictureUrl != null && !pictureUrl.equals("")) {
            //Set Bitmap from url..
            bitmap = getBitmapfromUrl(pictureUrl);
        }
        sendNotification(messageTitle, messageBody, bitmap, gotoUrl, messageId);
    }

    /**
     * Called when the FCM registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        LogHelper.d(TAG, "Refreshed token: " + token);

        // The token is kept in memory on this instance only; nothing here sends it to a server.
        setToken(token);
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getToken() {
        return this.mToken;
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String messageTitle, String messageBody, Bitmap picture, String gotoUrl, String messageId) {

        Intent notificationIntent = new Intent();
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.d(TAG, "sendNotification messageTitle: " + messageTitle);
        Log.d(TAG, "sendNotification messageBody: " + messageBody);
        Log.d(TAG, "sendNotification gotoUrl: " + gotoUrl);

        if (gotoUrl != null && !gotoUrl.equals("")) {
            // This test also matches mode=liveplus, so both live modes open LiveTVActivity, and
            // livemode tells them apart: a goto_url ending in mode=liveplus gives "liveplus", and
            // one ending in mode=live gives "live29".
            if (gotoUrl.contains("mode=live")) {
                notificationIntent.setClass(getBaseContext(), LiveTVActivity.class);
                notificationIntent.putExtra("goto_url", gotoUrl);
                notificationIntent.putExtra("message_id", messageId);
                notificationIntent.putExtra("livemode", gotoUrl.contains("mode=liveplus") ? "liveplus" : "live29");
            } else if (gotoUrl.contains("mode=popup")) {
                notificationIntent.setClass(getBaseContext(), ContentWebviewActivity.class);
                // The popup target gets its data through the MONO29 preferences instead of intent
                // extras. commit writes synchronously, so the values are stored before the
                // notification can be tapped.
                editor.putString("GOTO_URL", gotoUrl);
                editor.putString("MESSAGE_ID", messageId);
                editor.putString("NOTI_MESSAGE", messageBody);
                editor.commit();
            } else {
                notificationIntent.setClass(getBaseContext(), MainActivity.class);
                notificationIntent.putExtra("goto_url", gotoUrl);
                notificationIntent.putExtra("message_id", messageId);
                notificationIntent.putExtra("first", "yes");
            }
        } else {
            // With no target URL, MainActivity opens with only the message id, and neither
            // goto_url nor first is set.
            notificationIntent.putExtra("message_id", messageId);
            notificationIntent.setClass(getBaseContext(), MainActivity.class);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a new notification for the same activity
        // reuses the pending intent and replaces its extras with the latest message's.
        // FLAG_IMMUTABLE stops the receiver from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id must match the one created below on Android O and later; earlier versions
        // ignore it.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "SampleTV_01")
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setSmallIcon(R.drawable.icon_small)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        if (picture != null) {
            try {
                if (!"".equals(picture)) {
                    notificationBuilder.setStyle(
                            new NotificationCompat.BigPictureStyle()
                                    .bigPicture(picture));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed and leaves the user's settings
            // for it unchanged, so this can run for every notification.
            NotificationChannel channel = new NotificationChannel("SampleTV_01",
                    "SAMPLETV",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("SAMPLETV Application");
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.BLACK);
            channel.enableVibration(true);
            // Alternating off and on durations in milliseconds, starting with a 100 ms pause.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }

        // The notification id is fixed at 0, so each new notification replaces the one still
        // showing.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Returns null on any exception, including a malformed URL, a failed connection or an HTTP
     * error status; decodeStream also yields null for data that is not an image.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
