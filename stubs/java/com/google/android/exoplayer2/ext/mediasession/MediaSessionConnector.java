// Stand-in for the ExoPlayer media session extension's MediaSessionConnector: publishes the player's
// play/pause state to the MediaSessionCompat and maps the session's play/pause/stop to the player.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {

    private static final String TAG = "MediaSessionConnector";

    /**
     * A fixed set here; the real connector derives the enabled actions from the player's available
     * commands and its configured providers.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP;

    private final MediaSessionCompat mediaSession;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            publishPlaybackState();
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            publishPlaybackState();
        }
    };
    private Player player;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        // Only play, pause and stop are handled here; the real connector also maps seek, skip,
        // prepare and other session commands.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                Log.d(TAG, "onPlay");
                if (player != null) {
                    player.play();
                }
            }

            @Override
            public void onPause() {
                Log.d(TAG, "onPause");
                if (player != null) {
                    player.pause();
                }
            }

            @Override
            public void onStop() {
                Log.d(TAG, "onStop");
                if (player != null) {
                    player.stop();
                }
            }
        });
    }

    public void setPlayer(Player player) {
        Log.d(TAG, "setPlayer " + player);
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        publishPlaybackState();
    }

    private void publishPlaybackState() {
        int state = PlaybackStateCompat.STATE_NONE;
        long position = 0;
        if (player != null) {
            position = player.getCurrentPosition();
            switch (player.getPlaybackState()) {
                case Player.STATE_BUFFERING:
                    state = player.getPlayWhenReady()
                            ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED;
                    break;
                case Player.STATE_READY:
                    state = player.getPlayWhenReady()
                            ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                    break;
                case Player.STATE_ENDED:
                    state = PlaybackStateCompat.STATE_STOPPED;
                    break;
                default:
                    state = PlaybackStateCompat.STATE_NONE;
                    break;
            }
        }
        // Speed is only 1 or 0 here; the real connector publishes the player's playback speed
        // parameter.
        float speed = state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f;
        Log.d(TAG, "publish state " + state + " at " + position);
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, position, speed)
                .build());
    }
}
