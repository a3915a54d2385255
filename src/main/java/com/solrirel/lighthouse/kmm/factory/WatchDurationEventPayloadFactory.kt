/*
 * Builds watch-duration heartbeat payloads by merging fixed session settings from the SDK config
 * with values read from the player data source. The player is queried again on every call, so each
 * payload shows the player state at the moment it was built.
 */
package com.solrirel.lighthouse.kmm.factory

import T9.AdIdentifier

import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.model.LighthouseNativeSDKConfig
import com.solrirel.lighthouse.kmm.model.WatchDurationEventPayload

/**
 * Built once per factory with a single eventId, so every heartbeat payload from it shares that id
 * and only watchDuration tells them apart.
 */
internal class WatchDurationEventPayloadFactory(private val playerDataSource: IPlayerDataSource, private val config: LighthouseNativeSDKConfig) {
    private val eventId = AdIdentifier()

    fun createWatchDurationEventPayload(watchDuration: Int): WatchDurationEventPayload {
        // Live streams report mediaDurationMs as 0. Otherwise the duration is multiplied by 1000,
        // so 12 becomes 12000, and a null duration stays null. The player name is lowercased and
        // its spaces are hyphenated, so "My Player" becomes "my-player".
        return WatchDurationEventPayload(
            projectId = config.projectId,
            videoId = playerDataSource.mediaId(),
            playbackId = config.playbackId,
            xArkSignature = config.xArkSignature,
            mediaUrl = playerDataSource.mediaUrl(),
            mediaDuration = playerDataSource.duration(),
            mediaDurationMs = if (playerDataSource.isLive()) 0L else playerDataSource.duration()?.let { it * 1000 },
            mediaReferer = config.mediaReferer,
            clientUA = config.clientUA,
            playerName = playerDataSource.playerName().lowercase().replace(" ", "-"),
            playerVersion = playerDataSource.playerVersion(),
            lighthouseSdkVersion = config.lighthouseSdkVersion,
            lighthouseSdkType = "app",
            lighthousePluginVersion = config.lighthousePluginVersion,
            eventId = eventId,
            watchDuration = watchDuration,
            startWatchingTimestamp = config.startWatchingTimestamp
        )
    }
}
