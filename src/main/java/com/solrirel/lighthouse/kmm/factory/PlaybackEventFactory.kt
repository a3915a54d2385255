/*
 * Builds playback events from a snapshot of the player's state and from the upscale statistics
 * held in an optional Store. Each public method chooses an event type through createPlaybackEvent
 * and then fills the fields that only that type uses on the returned event. The store is only read
 * here, never written. Without a store, the last seek time falls back to 0 and both upscale fields
 * are null.
 */
package com.solrirel.lighthouse.kmm.factory

import com.solrirel.lighthouse.kmm.Store
import com.solrirel.lighthouse.kmm.constant.PlaybackEventTypes
import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.model.PlaybackEvent

class PlaybackEventFactory(private val playerDataSource: IPlayerDataSource, private val store: Store?) {
    private fun createPlaybackEvent(type: PlaybackEventTypes): PlaybackEvent {
        // lastSeekTime and lastSeekTimeMs both carry the last seek time, or 0 when unavailable.
        val lastSeekTime = this.store?.lastSeekTime ?: 0L

        // The playhead in milliseconds is null for live streams; otherwise 12 seconds gives 12000,
        // or null if the current time is unknown.
        val currentTimeMs = if (!playerDataSource.isLive()) {
            playerDataSource.currentTime()?.times(1000L)
        } else {
            null
        }
        // bufferHealthMs stays null when buffer health is unknown.
        val bufferLengthMs = if (playerDataSource.bufferHealth() != null) {
            playerDataSource.bufferHealth()?.times(1000)
        } else {
            null
        }

        // The average upscale is the accumulated upscale divided by the accumulated watch
        // duration, so 300 over a duration of 10 gives 30. It stays null without a store, without
        // an accumulated value, or when the duration is not above 0, and that last check keeps the
        // division away from zero.
        var averageUpScalePercentage: Float? = null
        if (
            this.store != null &&
            this.store.accumulateWatchDuration > 0 &&
            this.store.accumulateUpScalePercentage != null
        ) {
            averageUpScalePercentage =
                this.store.accumulateUpScalePercentage!! / this.store.accumulateWatchDuration
        }

        // videoHeight comes from videHeight on the data source, and maxUpscalePercentage is taken
        // as the store holds it.
        return  PlaybackEvent(
            type = type,
            playheadPosition = playerDataSource.currentTime(),
            playheadPositionMs = currentTimeMs,
            playbackResolution = playerDataSource.playbackResolution(),
            playbackResolutionMode = playerDataSource.playbackResolutionMode(),
            bandwidthEstimate = playerDataSource.playbackBandwidthEstimate(),
            bufferHealth = playerDataSource.bufferHealth(),
            bufferHealthMs = bufferLengthMs,
            lastSeekTime = lastSeekTime,
            lastSeekTimeMs = lastSeekTime,
            playbackRate = playerDataSource.playbackRate(),
            playerWidth = playerDataSource.playerWidth(),
            playerHeight = playerDataSource.playerHeight(),
            videoWidth = playerDataSource.videoWidth(),
            videoHeight = playerDataSource.videHeight(),
            averageUpscalePercentage = averageUpScalePercentage,
            maxUpscalePercentage = this.store?.maxUpScalePercentage
        )
    }

    /**
     * The remaining values come from the caller and are set as given; nothing here derives one
     * from the other.
     */
    fun createPlaybackBufferHealthCheckEvent(
        remaining: Long?,
        remainingMs: Long?
    ):PlaybackEvent {
        val event = createPlaybackEvent(PlaybackEventTypes.PLAYBACK_BUFFER_HEALTHCHECK)
        event.playheadRemaining = remaining
        event.playheadRemainingMs = remainingMs

        return event
    }

    fun createPlaybackBufferingStartEvent(reason: String?): PlaybackEvent {
        val event = createPlaybackEvent(PlaybackEventTypes.PLAYBACK_BUFFERING_START)
        event.reason = reason
        return event
    }

    /**
     * The same duration value is set into both bufferDuration and bufferDurationMs without any
     * unit conversion.
     */
    fun createPlaybackBufferingStopEvent(reason: String?, duration: Long?): PlaybackEvent {
        val event = createPlaybackEvent(PlaybackEventTypes.PLAYBACK_BUFFERING_STOP)
        event.reason = reason
        event.bufferDuration = duration
        event.bufferDurationMs = duration
        return event
    }

    fun createPlaybackEndEvent(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.PLAYBACK_END)
    }

    /**
     * Both codes are sent as strings, and a null code stays null.
     */
    fun createPlaybackErrorEvent(
        errorCode: Int?,
        errorDetailedCode: Int?,
        errorMessage: String?
    ): PlaybackEvent {
        val event = createPlaybackEvent(PlaybackEventTypes.PLAYBACK_ERROR)
        event.errorCode = errorCode?.toString()
        event.errorDetailCode = errorDetailedCode?.toString()
        event.errorMessage = errorMessage
        return event
    }

    fun createPlaybackExitEvent(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.PLAYBACK_EXIT)
    }

    fun createPlaybackFirstPlayStartEvent(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.PLAYBACK_FIRST_PLAY_START)
    }

    fun createPlaybackLoadStart(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.LOAD_START)
    }

    fun createPlaybackLoadedData(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.LOADED_DATA)
    }

    /**
     * responseTime is copied into both responseTime and responseTimeMs, and segmentSize into both
     * segmentSize and segmentSizeByte, with no scaling between them.
     */
    fun createPlaybackMediaSegmentDownloadedEvent(
        reason: String?,
        responseTime: Long?,
        segmentUrl: String?,
        segmentNumber: Int?,
        segmentSize: Float?
    ): PlaybackEvent {
        val event =
            createPlaybackEvent(PlaybackEventTypes.PLAYBACK_MEDIA_SEGMENT_DOWNLOADED)
        event.reason = reason
        event.responseTime = responseTime
        event.responseTimeMs = responseTime
        event.segmentUrl = segmentUrl
        event.segmentNumber = segmentNumber
        event.segmentSize = segmentSize
        event.segmentSizeByte = segmentSize
        return event
    }

    fun createPlaybackPauseEvent(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.PLAYBACK_PAUSE)
    }

    fun createPlaybackPlayEvent(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.PLAYBACK_PLAY)
    }

    fun createPlaybackPlayerResize():PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.PLAYER_RESIZE)
    }

    fun createPlaybackRateChangeEvent(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.PLAYBACK_RATE_CHANGE)
    }

    fun createPlaybackReadyEvent(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.PLAYBACK_READY)
    }

    fun createPlaybackResolutionChange(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.RESOLUTION_CHANGE)
    }

    fun createPlaybackSeekingStartEvent(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.PLAYBACK_SEEKING_START)
    }

    fun createPlaybackSeekingStopEvent(): PlaybackEvent {
        return createPlaybackEvent(PlaybackEventTypes.PLAYBACK_SEEKING_STOP)
    }

    /**
     * The buffering, playing and state values describe the player at the time it was found stuck
     * and are stored exactly as the caller passes them.
     */
    fun createPlaybackStuckEvent(
        buffering: Boolean?,
        playing: Boolean?,
        playbackState: String?
    ): PlaybackEvent {
        val event = createPlaybackEvent(PlaybackEventTypes.PLAYBACK_STUCK)
        event.isBuffering = buffering
        event.isPlaying = playing
        event.playbackState = playbackState
        return event
    }
}
