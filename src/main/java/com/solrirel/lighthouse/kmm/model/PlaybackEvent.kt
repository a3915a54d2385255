package com.solrirel.lighthouse.kmm.model

import T9.AdIdentifier
import com.solrirel.lighthouse.kmm.constant.PlaybackEventTypes
import com.solrirel.lighthouse.kmm.constant.ResolutionModes
import kotlinx.datetime.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 *
 * @property eventId for event identifier. default to a newly created identifier
 * @property timestamp for the timestamp of the event. default to current time in milliseconds since epoch
 * @property type for playback event type. can be mapped with [PlaybackEventTypes] that all possible lighthouse event type
 * @property playheadPosition for playback position in seconds. it can be null
 * @property playheadPositionMs for playback position in milliseconds. it can be null
 * @property playbackResolution for playback resolution. it can be empty string or null
 * @property playbackResolutionMode for playback resolution mode. it can be null
 * @property bandwidthEstimate for bandwidth estimate. it can be null
 * @property bufferHealth for buffer health, in sec. it can be null
 * @property bufferHealthMs for buffer health, in mill-second. it can be null
 * @property lastSeekTime for last seek time in seconds. it can be null
 * @property lastSeekTimeMs for last seek time in milliseconds. it can be null
 * @property playbackRate for playback rate. it can be null
 * @property reason for player state change reason. it can be null
 */
@Serializable
data class PlaybackEvent(
   // base event data
   @SerialName("event_id")
   override val eventId: AdIdentifier = AdIdentifier(),

   @SerialName("type")
   val type: PlaybackEventTypes,

   @SerialName("client_timestamp")
   override val timestamp: Long = Clock.System.now().toEpochMilliseconds(),

   @SerialName("playhead_position")
   override var playheadPosition: Long? = null,

   @SerialName("playhead_position_ms")
   override var playheadPositionMs: Long? = null,

   @SerialName("playback_resolution")
   override var playbackResolution: String? = null,

   @SerialName("playback_resolution_mode")
   override var playbackResolutionMode: ResolutionModes? = null,

   @SerialName("bandwidth_estimate")
   override var bandwidthEstimate: Float? = null,

   @SerialName("buffer_health")
   override var bufferHealth: Float? = null,

   @SerialName("buffer_health_ms")
   override var bufferHealthMs: Float? = null,

   @SerialName("last_seek_time")
   override var lastSeekTime: Long? = null,

   @SerialName("last_seek_time_ms")
   override var lastSeekTimeMs: Long? = null,

   // extra event data
   @SerialName("playback_rate")
   var playbackRate: Float? = null,

   @SerialName("reason")
   var reason: String? = null,

   @SerialName("buffer_duration")
   var bufferDuration: Long? = null,

   @SerialName("buffer_duration_ms")
   var bufferDurationMs: Long? = null,

   @SerialName("error_code")
   var errorCode: String? = null,

   @SerialName("error_detail_code")
   var errorDetailCode: String? = null,

   @SerialName("error_message")
   var errorMessage: String? = null,

   @SerialName("response_time")
   var responseTime: Long? = null,

   @SerialName("response_time_ms")
   var responseTimeMs: Long? = null,

   @SerialName("segment_url")
   var segmentUrl: String? = null,

   @SerialName("segment_number")
   var segmentNumber: Int? = null,

   @SerialName("segment_size")
   var segmentSize: Float? = null,

   @SerialName("segment_size_byte")
   var segmentSizeByte: Float? = null,

   @SerialName("playhead_remaining")
   var playheadRemaining: Long? = null,

   @SerialName("playhead_remaining_ms")
   var playheadRemainingMs: Long? = null,

   @SerialName("is_buffering")
   var isBuffering: Boolean? = null,

   @SerialName("is_playing")
   var isPlaying: Boolean? = null,

   @SerialName("playback_state")
   var playbackState: String? = null,

   @SerialName("player_width")
   var playerWidth: Long? = null,

   @SerialName("player_height")
   var playerHeight: Long? = null,

   @SerialName("video_width")
   var videoWidth: Long? = null,

   @SerialName("video_height")
   var videoHeight: Long? = null,

   @SerialName("avg_upscale_percentage")
   var averageUpscalePercentage: Float? = null,

   @SerialName("max_upscale_percentage")
   var maxUpscalePercentage: Float? = null,

   ) : BasePlaybackEvent() {

}
