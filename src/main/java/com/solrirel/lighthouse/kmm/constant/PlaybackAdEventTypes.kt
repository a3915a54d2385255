/*
 * Ad playback event types. kotlinx.serialization writes and reads each one as its "playback.ad_"
 * SerialName, not as the constant name.
 */
package com.solrirel.lighthouse.kmm.constant

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PlaybackAdEventTypes() {
  @SerialName("playback.ad_request")
  PLAYBACK_AD_REQUEST,

  @SerialName("playback.ad_load")
  PLAYBACK_AD_LOAD,

  @SerialName("playback.ad_start")
  PLAYBACK_AD_START,

  @SerialName("playback.ad_first_quartile")
  PLAYBACK_AD_FIRST_QUARTILE,

  @SerialName("playback.ad_midpoint")
  PLAYBACK_AD_MID_POINT,

  @SerialName("playback.ad_third_quartile")
  PLAYBACK_AD_THIRD_QUARTILE,

  @SerialName("playback.ad_complete")
  PLAYBACK_AD_COMPLETE,

  /**
   * The constant name lacks the AD part, but the encoded value is "playback.ad_all_complete".
   */
  @SerialName("playback.ad_all_complete")
  PLAYBACK_ALL_COMPLETE,

  @SerialName("playback.ad_skipped")
  PLAYBACK_AD_SKIPPED,

  @SerialName("playback.ad_click")
  PLAYBACK_AD_CLICK,

  @SerialName("playback.ad_error")
  PLAYBACK_AD_ERROR,

  @SerialName("playback.ad_impression")
  PLAYBACK_AD_IMPRESSION;
}
