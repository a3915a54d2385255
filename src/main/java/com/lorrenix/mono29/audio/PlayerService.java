/*
 * Plays a radio stream as a started service driven by intent actions: onStartCommand sends PLAY,
 * STOP and DISMISS to play, pause and dismiss. play builds an ExoPlayer over the application's
 * data source factory and rebuilds it only when the URL changes, so a pause followed by PLAY
 * resumes the prepared player. The static playbackState can be read through getPlaybackState
 * without binding and is passed to NotificationHelper on each play and pause. A URL must reach
 * play once, through the extra or an earlier PLAY, before STOP does anything.
 */
package com.lorrenix.mono29.audio;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.lorrenix.mono29.MainApplication;
import com.lorrenix.mono29.helper.LogHelper;

/**
 * Plays the radio stream in the foreground with NotificationHelper's media notification.
 * Actions: audio.action.PLAY (extra streaming_url; without it the last URL), audio.action.STOP
 * (pause), audio.action.DISMISS (stop and remove).
 */
public class PlayerService extends Service {

    /**
     * Used both as the log tag and as the media session's tag.
     */
    private static final String LOG_TAG = "Orn " + PlayerService.class.getSimpleName();

    // The states NotificationHelper reads: 2 playing, 3 paused
    private static final int STATE_STOPPED = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    /**
     * Static, so it outlives a single service instance; dismiss and onDestroy reset it to
     * STATE_STOPPED.
     */
    private static int playbackState = STATE_STOPPED;

    private SimpleExoPlayer player;
    private MediaSessionCompat mediaSession;
    /**
     * Last URL given to play; a PLAY without the streaming_url extra falls back to it and is
     * ignored while it is still null.
     */
    private String streamingUrl;

    public static int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One session per service instance, handed to every notification call and released in
        // onDestroy.
        mediaSession = new MediaSessionCompat(this, LOG_TAG);
        mediaSession.setActive(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch, so the service then does
        // nothing.
        String action = intent == null ? null : intent.getAction();
        LogHelper.d(LOG_TAG, "onStartCommand " + action);
        if ("audio.action.PLAY".equals(action)) {
            String url = intent.getStringExtra("streaming_url");
            play(url != null ? url : streamingUrl);
        } else if ("audio.action.STOP".equals(action)) {
            pause();
        } else if ("audio.action.DISMISS".equals(action)) {
            dismiss();
        }
        // START_NOT_STICKY asks Android not to recreate the service after it is killed, so
        // playback is never resumed without a new PLAY intent.
        return START_NOT_STICKY;
    }

    private void play(String url) {
        if (url == null) return;
        // A repeated PLAY of the URL already playing returns early, so the notification is not
        // posted again.
        if (playbackState == STATE_PLAYING && url.equals(streamingUrl)) return;
        // Example: PLAY A, STOP, PLAY A reuses the prepared player; a following PLAY B releases it
        // and builds a new player for B; after dismiss, player is null, so PLAY rebuilds even for
        // the same URL.
        if (player == null || !url.equals(streamingUrl)) {
            releasePlayer();
            streamingUrl = url;
            player = new SimpleExoPlayer.Builder(this)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(((MainApplication) getApplication()).buildDataSourceFactory()))
                    .build();
            player.setMediaItem(MediaItem.fromUri(Uri.parse(url)));
            player.prepare();
        }
        player.setPlayWhenReady(true);
        playbackState = STATE_PLAYING;
        NotificationHelper.show(this, mediaSession, playbackState);
    }

    private void pause() {
        // STOP before any PLAY, or after dismiss, returns without changing the state or the
        // notification.
        if (player == null) return;
        player.setPlayWhenReady(false);
        playbackState = STATE_PAUSED;
        NotificationHelper.update(this, playbackState, mediaSession);
    }

    private void dismiss() {
        releasePlayer();
        playbackState = STATE_STOPPED;
        // true also removes the notification.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Nulls the field so that play sees there is no player and builds a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Reset here too because the static state would otherwise still say playing after the
        // service is gone.
        playbackState = STATE_STOPPED;
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
