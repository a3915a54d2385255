/*
 * Wraps retention events in a payload with project, playback and media details, read at call time
 * from the config and the player data source.
 */
package com.solrirel.lighthouse.kmm.factory

import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.model.LighthouseNativeSDKConfig
import com.solrirel.lighthouse.kmm.model.RetentionEvent
import com.solrirel.lighthouse.kmm.model.RetentionEventPayload

class RetentionEventPayloadFactory(
    private val playerDataSource: IPlayerDataSource,
    private val config: LighthouseNativeSDKConfig
) {

    fun createRetentionEventPayload(
        events: List<RetentionEvent>
    ): RetentionEventPayload {
        // Live media reports a duration of 0 ms; otherwise 90 seconds gives 90000, or null when
        // the duration is unknown.
        val mediaDurationMs = if (playerDataSource.isLive()) {
            0L
        } else {
            playerDataSource.duration()?.times(1000L)
        }

        return RetentionEventPayload(
            projectId = config.projectId,
            videoId = playerDataSource.mediaId(),
            playbackId = config.playbackId,
            mediaUrl = playerDataSource.mediaUrl(),
            mediaDuration = playerDataSource.duration(),
            mediaDurationMs = mediaDurationMs,
            startWatchingTimestamp = config.startWatchingTimestamp,
            events = events
        )
    }
}
