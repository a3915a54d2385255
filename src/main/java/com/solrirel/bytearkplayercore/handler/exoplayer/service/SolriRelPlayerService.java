/*
 * Android bound service that hands one PlayerServiceBinder to clients and keeps PlayerSession
 * objects in an insertion-ordered map. When all clients unbind, or the app's task is removed, it
 * stops every session and leaves the foreground state. On task removal it also stops itself. Start
 * requests use the base Service handling.
 */
package com.solrirel.bytearkplayercore.handler.exoplayer.service;

import logging.TagLogger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Iterator;
import java.util.LinkedHashMap;

import playback.PlayerServiceBinder;
import playback.PlayerSession;

public final class SolriRelPlayerService extends Service {
    public static final int DEFAULT_STATE = 0;

    public final TagLogger logger = new TagLogger("SolriRelPlayerService", 0);
    /**
     * Built once with this service, and every onBind call returns this same binder.
     */
    public final PlayerServiceBinder binder = new PlayerServiceBinder(this);

    /**
     * Its insertion order decides the order in which stopSessions stops the sessions.
     */
    public final LinkedHashMap sessions = new LinkedHashMap();

    /** Stops every registered session, then leaves the foreground state while keeping the notification. */
    public final void stopSessions() {
        Iterator it = this.sessions.values().iterator();
        while (it.hasNext()) {
            ((PlayerSession) it.next()).stop();
        }
        stopForeground(false);
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        this.logger.getClass();
        return this.binder;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        this.logger.getClass();
    }

    @Override // android.app.Service
    public final void onDestroy() {
        this.logger.getClass();
        super.onDestroy();
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        this.logger.getClass();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override // android.app.Service
    public final void onTaskRemoved(Intent intent) {
        this.logger.getClass();
        stopSessions();
        // Sessions are stopped first because stopSelf does not destroy the service while clients
        // are still bound.
        stopSelf();
        super.onTaskRemoved(intent);
    }

    @Override // android.app.Service
    public final boolean onUnbind(Intent intent) {
        this.logger.getClass();
        stopSessions();
        return super.onUnbind(intent);
    }
}
