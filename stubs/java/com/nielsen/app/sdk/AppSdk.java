// Stand-in for Nielsen App SDK AppSdk: keeps the measurement session in fields and logs each event.
package com.nielsen.app.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

public class AppSdk {

    private static final String TAG = "AppSdk";

    private final JSONObject config;
    /**
     * Kept but never called here; the real SDK reports events to it.
     */
    private final IAppNotifier notifier;
    private JSONObject channelInfo;
    private JSONObject metadata;
    private boolean playing;
    private long playheadPosition;
    private boolean ended;
    private boolean closed;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        this.config = config;
        this.notifier = notifier;
        Log.d(TAG, "new AppSdk " + config);
    }

    public void play(JSONObject channelInfo) {
        this.channelInfo = channelInfo;
        playing = true;
        ended = false;
        Log.d(TAG, "play " + channelInfo);
    }

    public void loadMetadata(JSONObject metadata) {
        this.metadata = metadata;
        Log.d(TAG, "loadMetadata " + metadata);
    }

    public void setPlayheadPosition(long position) {
        playheadPosition = position;
        Log.d(TAG, "setPlayheadPosition " + position);
    }

    public void stop() {
        playing = false;
        Log.d(TAG, "stop at " + playheadPosition);
    }

    public void end() {
        playing = false;
        ended = true;
        Log.d(TAG, "end at " + playheadPosition);
    }

    public void close() {
        playing = false;
        closed = true;
        Log.d(TAG, "close");
    }

    public String userOptOutURLString() {
        // Builds a placeholder address from the appid; the real SDK returns its own opt-out page
        // address.
        String url = "https://optout.example.com/?appid=" + Uri.encode(config.optString("appid"));
        Log.d(TAG, "userOptOutURLString " + url);
        return url;
    }
}
