/*
 * Player lifecycle event types, each encoded as its "playback."-prefixed SerialName. Renaming a
 * constant leaves the encoded text unchanged, while editing a SerialName changes what is written
 * and what decoding accepts.
 */
package com.solrirel.lighthouse.kmm.constant

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PlaybackEventTypes() {
  @SerialName("playback.ready")
  PLAYBACK_READY,

  @SerialName("playback.first_play_start")
  PLAYBACK_FIRST_PLAY_START,

  @SerialName("playback.buffering_start")
  PLAYBACK_BUFFERING_START,

  @SerialName("playback.buffering_stop")
  PLAYBACK_BUFFERING_STOP,

  @SerialName("playback.error")
  PLAYBACK_ERROR,

  @SerialName("playback.seeking_start")
  PLAYBACK_SEEKING_START,

  @SerialName("playback.seeking_stop")
  PLAYBACK_SEEKING_STOP,

  @SerialName("playback.play")
  PLAYBACK_PLAY,

  @SerialName("playback.pause")
  PLAYBACK_PAUSE,

  @SerialName("playback.media_segment_downloaded")
  PLAYBACK_MEDIA_SEGMENT_DOWNLOADED,

  @SerialName("playback.buffer_healthcheck")
  PLAYBACK_BUFFER_HEALTHCHECK,

  @SerialName("playback.stuck")
  PLAYBACK_STUCK,

  @SerialName("playback.rate_change")
  PLAYBACK_RATE_CHANGE,

  @SerialName("playback.end")
  PLAYBACK_END,

  @SerialName("playback.exit")
  PLAYBACK_EXIT,

  /**
   * From here on, the constant names drop the PLAYBACK_ prefix, yet their serial names still begin
   * with "playback.".
   */
  @SerialName("playback.player_resize")
  PLAYER_RESIZE,

  @SerialName("playback.resolution_change")
  RESOLUTION_CHANGE,

  @SerialName("playback.load_start")
  LOAD_START,

  @SerialName("playback.loaded_data")
  LOADED_DATA;
}
