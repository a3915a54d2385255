package com.solrirel.lighthouse.kmm.model

import uuid.AdIdentifier
import datetime.EpochClock
import instant.InstantParser
import com.solrirel.lighthouse.kmm.BuildKonfig
import com.solrirel.lighthouse.kmm.builder.UUIDBuilder

/**
 * projectId, lighthousePluginVersion and clientUA have no default and must be passed. The
 * playbackId and startWatchingTimestamp defaults are computed again on each construction, so two
 * configs built separately get different values. copy() keeps the existing values unless they are
 * overridden.
 */
data class LighthouseNativeSDKConfig(
  val debug: Boolean = false,
  val cdnTraceInfoApiFetchInterval: Int = 30_000,
  val cdnTraceLogApiFetchInterval: Int = 10_000,
  val flushPlaybackEventQueueInterval: Int = 15_000,
  val flushRetentionEventQueueInterval: Int = 30_000,
  val flushWatchDurationEventQueueInterval: Int = 20_000,

  /**
   * Project ID of the project.
   */
  val projectId: String,

  /**
   * Base URL of Lighthouse
   */
  val lighthouseUrl: String = "https://gateway.analytics.example/api/v1",

  /**
   * Optional URL of the cached Lighthouse service.
   */
  val lighthouseCdnUrl: String? = null,
  val lighthouseSdkVersion: String = BuildKonfig.SDK_VERSION,

  /**
   * Plugin version where this SDK is initiated from.
   */
  val lighthousePluginVersion: String,

  /**
   * Playback ID of the video.
   */
  val playbackId: AdIdentifier = UUIDBuilder.buildV1(),

  /**
   * ARK signature of the request
   */
  val xArkSignature: String? = null,

  /**
   * Media referer
   */
  val mediaReferer: String? = null,

  /**
   * Client user agent
   */
  val clientUA: String,

  /**
   * End-user's user ID
   */
  val userId: String? = null,

  /**
   * Start timestamp in milliseconds.
   */
  val startWatchingTimestamp: Long = EpochClock(InstantParser.currentInstant("instant(...)")).epochMilliseconds(),

  /**
   * Enable collecting response time.
   * Default value is false.
   */
  val enabledCollectResponseTime: Boolean = false,

  /**
   * Enable collecting video buffer length for health analysis.
   * Default value is false.
   */
  val enabledCollectBufferHealth: Boolean = false,

  /**
   * Optional playback metadata.
   * Default value is null.
   */
  val playbackMetadata: PlaybackMetadata? = null,
)
