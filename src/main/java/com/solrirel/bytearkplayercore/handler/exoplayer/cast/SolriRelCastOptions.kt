package com.solrirel.bytearkplayercore.handler.exoplayer.cast

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions

import java.util.Collections

/**
 * Supplies the Cast framework with its configuration, taking the receiver id from the instance
 * property declared below.
 */
class SolriRelCastOptions : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        // Media notification is disabled
        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(null)
            .build()
        // Ending a session also stops the receiver app, and neither saved-session resume nor the
        // reconnection service is enabled, so each cast starts a fresh session.
        return CastOptions
            .Builder()
            .setReceiverApplicationId(APP_ID_DEFAULT_RECEIVER_WITH_DRM)
            .setStopReceiverApplicationWhenEndingSession(true)
            .setResumeSavedSession(false)
            .setEnableReconnectionService(false)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    /**
     * Returning no providers leaves only the built-in Cast session type; the list is immutable, so
     * adding to it throws.
     */
    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider> {
        return Collections.emptyList()
    }

    /**
     * Receiver application id used by default
     */
    val APP_ID_DEFAULT_RECEIVER_WITH_DRM = "YOUR_RECEIVER_APP_ID"
}
