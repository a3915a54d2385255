/*
 * Wraps a batch of playback events in a payload that adds session and media details, taken partly
 * from the player data source and partly from the SDK config. Callers hand in the events and any
 * viewer, session and content ids, and the factory reads the player and config at call time.
 */
package com.solrirel.lighthouse.kmm.factory

import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.model.BasePlaybackEvent
import com.solrirel.lighthouse.kmm.model.LighthouseNativeSDKConfig
import com.solrirel.lighthouse.kmm.model.PlaybackEventPayload

class PlaybackEventPayloadFactory(
    private val playerDataSource: IPlayerDataSource,
    private val config: LighthouseNativeSDKConfig
) {

    fun createPlaybackEventPayload(
        events: List<BasePlaybackEvent>,
        viewerId: String? = null,
        sessionId: String? = null,
        contentId: String? = null,
        contentName: String? = null
    ): PlaybackEventPayload {
        // For live media the duration in milliseconds is 0; otherwise 90 seconds gives 90000, or
        // null if the duration is unknown.
        val mediaDurationMs = if (playerDataSource.isLive()) {
            0L
        } else {
            playerDataSource.duration()?.times(1000L)
        }

        // The user id from the playback metadata wins over config.userId; the player name is
        // lowercased with spaces turned into hyphens, so "My Player" becomes "my-player"; the SDK
        // type is always "app".
        return PlaybackEventPayload(
            projectId = config.projectId,
            videoId = playerDataSource.mediaId(),
            playbackId = config.playbackId,
            userId = config.playbackMetadata?.playbackUserMetadata?.userId
                ?: config.userId,
            xArkSignature = config.xArkSignature,
            mediaUrl = playerDataSource.mediaUrl(),
            mediaType = playerDataSource.mediaType(),
            mediaDuration = playerDataSource.duration(),
            mediaDurationMs = mediaDurationMs,
            mediaReferer = config.mediaReferer,
            viewerId = viewerId,
            sessionId = sessionId,
            clientUA = config.clientUA,
            contentId = contentId,
            contentName = contentName,
            playerName = playerDataSource.playerName().lowercase().replace(" ", "-"),
            playerVersion = playerDataSource.playerVersion(),
            lighthouseSdkVersion = config.lighthouseSdkVersion,
            lighthouseSdkType = "app",
            lighthousePluginVersion = config.lighthousePluginVersion,
            collectedResponseTime = config.enabledCollectResponseTime,
            collectedBufferHealth = config.enabledCollectBufferHealth,
            startWatchingTimestamp = config.startWatchingTimestamp,
            events = events
        )
    }
}
