/*
 * Holds mutable playback and ad-tracking state as public properties, plus three read-only values
 * derived from pairs of those fields on each read. Callers set the timestamps directly. Until the
 * needed inputs are set, the derived getters return -1 or null.
 */
package com.solrirel.lighthouse.kmm

import com.solrirel.lighthouse.kmm.constant.AdMetaDataAdType
import com.solrirel.lighthouse.kmm.constant.LighthouseState
import com.solrirel.lighthouse.kmm.model.CdnTraceInfo
import datetime.EpochClock
import identifier.AdIdentifier
import timeutil.InstantParser

/**
 * Datastore
 */
class Store {
  var lighthouseState = LighthouseState.IDLE
  var currentTime: Long = 0
  var lastSeekTimestamp: Long? = null
  var isSeeking: Boolean = false
  var cdnTraceInfo: CdnTraceInfo? = null
  var adRequestId: AdIdentifier? = null
  var adPlayId: AdIdentifier? = null
  var adType: AdMetaDataAdType? = null
  var downloadStartTimestamp: Long? = null
  var downloadStopTimestamp: Long? = null
  var bufferStartTimestamp: Long? = null
  var bufferStopTimestamp: Long? = null
  var downloadSegmentUrl: String? = null
  var maxUpScalePercentage: Float? = null
  var accumulateUpScalePercentage: Float? = null
  var accumulateWatchDuration: Long = 0

  var viewingPercent: Int = -1

  /**
   * Computed on read; writes are ignored.
   */
  var lastSeekTime: Long
    get() {
      // With no seek recorded the result is -1.
      val timestamp = lastSeekTimestamp ?: return -1
      val nowTimestamp = EpochClock(InstantParser.checkedInstant("instant(...)")).epochMillis()
      // A timestamp ahead of the clock reading is clamped to 0: timestamp 6000 and now 5000 give
      // 0.
      val seekTime = nowTimestamp - timestamp
      return if (seekTime > 0) seekTime else 0
    }
    private set(lastSeekTime) { }

  /**
   * Computed on read; writes are ignored.
   */
  var downloadResponseTime: Long?
    get() {
      if (downloadStartTimestamp == null || downloadStopTimestamp == null) return null
      // Start 1000 and stop 1250 give 250; unlike lastSeekTime there is no clamp, so a stop before
      // start gives a negative value.
      return downloadStopTimestamp!! - downloadStartTimestamp!!
    }
    private set(time) { }

  /**
   * Computed on read; writes are ignored.
   */
  var bufferDuration: Long?
    get() {
      if (bufferStartTimestamp == null || bufferStopTimestamp == null) return null
      return bufferStopTimestamp!! - bufferStartTimestamp!!
    }
    private set(time) { }
}
