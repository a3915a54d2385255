/*
 * Builds and posts the media-style playback notification for PlayerService. show stores the media
 * session, ensures the playback channel exists on API 26 and up, and starts the service in the
 * foreground under notification id 1. update rebuilds the notification for a new state and reposts
 * it under the same id, replacing it; when the state is paused it also drops foreground status.
 * The builder reads the static session, so show, or update with a non-null session, has to run
 * before any notification is built. The single action button toggles between stop and play
 * according to the state.
 */
package com.lorrenix.mono29.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import com.lorrenix.mono29.R;

public final class NotificationHelper implements AudioKeys {

    private static final String LOG_TAG = "Orn " + NotificationHelper.class.getSimpleName();

    /**
     * Static and shared across calls; an update with a null session keeps the last stored one.
     */
    private static MediaSessionCompat mSession;
    private static Notification mNotification;

    public static void show(final Service service, MediaSessionCompat session, int state) {

        mSession = session;

        createNotificationChannel(service);
        mNotification = getNotificationBuilder(service, state).build();
        // Id 1 matches the id that update posts under, so later updates replace this notification.
        service.startForeground(1, mNotification);
    }

    public static void update(final Service service, int state, MediaSessionCompat session) {

        if(session != null)
        {
            mSession = session;
        }

        mNotification = getNotificationBuilder(service, state).build();
        final NotificationManager notificationManager = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, mNotification);
        // 3 = paused
        if (state == PlayerService.STATE_PAUSED) {
            // False keeps the notification on screen while the service leaves the foreground.
            service.stopForeground(false);
        }

    }

    @SuppressLint("RestrictedApi")
    private static NotificationCompat.Builder getNotificationBuilder(final Context context, int state) {

        // Create Intent to open Activity
        Intent iAudio = new Intent(context,LiveAudioActivity.class);
        iAudio.setAction("audio.action.SHOW_PLAYER");
        iAudio.putExtra("livemode", "livemonofresh");
        // 2 = playing
        if(state == PlayerService.STATE_PLAYING){
            iAudio.putExtra("isAudioMode", true);
            iAudio.putExtra("isPlayAudio", true);
        }
        else{
            iAudio.putExtra("isAudioMode", false);
            iAudio.putExtra("isPlayAudio", false);
        }

        // Create intent with action
        Intent iStop = new Intent(context, PlayerService.class);
        iStop.setAction("audio.action.STOP");
        Intent iPlay = new Intent(context, PlayerService.class);
        iPlay.setAction("audio.action.PLAY");
        Intent iDismiss  = new Intent(context, PlayerService.class);
        iDismiss.setAction("audio.action.DISMISS");

        // Create TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(iAudio);
        // With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused and its
        // extras are replaced on each rebuild, so a tap opens the activity with the latest state
        // flags.
        PendingIntent piLive = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Create PendingIntent for PlayerService
        PendingIntent piStop = PendingIntent.getService(context, 10, iStop, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent piPlay = PendingIntent.getService(context, 11, iPlay, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent piDismiss = PendingIntent.getService(context, 12, iDismiss, PendingIntent.FLAG_IMMUTABLE);

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setMediaSession(mSession.getSessionToken());
        // Index 0 is the single action added below, either stop or play, so it is the one shown in
        // compact view.
        style.setShowActionsInCompactView(0);
        style.setShowCancelButton(true);
        style.setCancelButtonIntent(piDismiss);

        // This channel id has to match the one registered in createNotificationChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notificationChannelIdPlaybackChannel")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.icon_small)
                .setContentTitle("Music Station")
                .setShowWhen(false)
                .setStyle(style)
                .setContentIntent(piLive)
                .setDeleteIntent(piDismiss);

        // Any state other than paused, for example playing, gets the stop action with the pause
        // icon; paused gets the play action.
        if(state != PlayerService.STATE_PAUSED){
            // Add PendingIntent stop
            builder.addAction(R.drawable.pause_icon, context.getString(R.string.notification_stop), piStop);
        }else{
            // Add PendingIntent play
            builder.addAction(R.drawable.play_icon, context.getString(R.string.notification_play), piPlay);
        }

        return builder;

    }

    @TargetApi(Build.VERSION_CODES.O)
    private static boolean createNotificationChannel(final Context context) {

        // Below API 26 no channel is created and false is returned. Creating a channel that
        // already exists again on each show keeps its current settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = context.getString(R.string.notification_channel_playback_name);
            String description = context.getString(R.string.notification_channel_playback_description);
            NotificationChannel channel = new NotificationChannel("notificationChannelIdPlaybackChannel",
                    name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return true;
        } else return false;
    }

}
