/*
 * Collects SDK settings through chained setter calls and turns them into one
 * LighthouseNativeSDKConfig when build() is called. Each setter writes one mutable field and
 * returns the same builder. Calls can therefore be chained in any order, and a repeated call keeps
 * the last value. Fields that are never set keep the defaults declared below. build() reads every
 * field as it is at that moment and adds a user-agent string made from BuildKonfig and DeviceInfo,
 * so the builder can be built again after further changes.
 */
package com.solrirel.lighthouse.kmm.builder

import android.content.Context
import com.solrirel.lighthouse.kmm.BuildKonfig
import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.model.LighthouseNativeSDKConfig
import com.solrirel.lighthouse.kmm.model.PlaybackMetadata
import com.solrirel.lighthouse.kmm.util.DeviceInfo

/**
 * playerDataSource is read only once, while the fields initialize, to derive the default
 * signature. context is used only for the application name and version. projectId has no setter
 * and goes into every built config unchanged.
 */
class LighthouseNativeSDKConfigBuilder(
    private val playerDataSource: IPlayerDataSource,
    private val projectId: String,
    private val context: Context
) {

    /**
     * Interval defaults are written as a factor times 1000, so this one is 30000; the flush
     * intervals default to 15000, 30000 and 20000. No setter checks the range, so zero or negative
     * values pass straight into the config.
     */
    internal var cdnTraceInfoApiFetchIntervalValue: Int = 30 * 1000
    internal var debugValue: Boolean = false
    internal var flushPlaybackEventQueueIntervalValue: Int = 15 * 1000
    internal var flushRetentionEventQueueIntervalValue: Int = 30 * 1000
    internal var flushWatchDurationEventQueueIntervalValue: Int = 20 * 1000
    internal var lighthouseUrlValue: String = "https://gateway.lh.solrirel.com/api/v1"
    /**
     * Stays null unless lighthouseCdnUrl() is called, and build() passes the null through. Like
     * the other nullable fields, its setter takes a non-null String, so once set it cannot be
     * cleared back to null.
     */
    internal var lighthouseCdnUrlValue: String? = null
    internal var lighthousePluginVersionValue: String = "0.1.0"
    /**
     * Computed from the player's media URL when the builder is constructed, not in build(). A
     * later change of media URL is not reflected unless xArkSignature() overrides this value.
     */
    internal var xArkSignatureValue: String? = UUIDBuilder.buildSignatureFromUrl(playerDataSource.mediaUrl())
    internal var mediaRefererValue: String? = null
    internal var userIdValue: String? = null
    internal var enabledCollectResponseTimeValue: Boolean = false
    internal var enabledCollectBufferHealthValue: Boolean = false

    internal var playbackMetadata: PlaybackMetadata? = null

    /**
     * Joins eight values into the shape LighthouseSDK/<sdk> (<brand>; <family>; <model>)
     * <system>/<systemVersion> <app>/<appVersion>. Values are interpolated unescaped, so spaces,
     * slashes or semicolons inside them appear as is.
     */
    internal fun buildUserAgent(): String {
        val sdkVersion = BuildKonfig.SDK_VERSION
        val deviceBrand = DeviceInfo.getDeviceBrand()
        val deviceFamily = DeviceInfo.getDeviceFamily()
        val deviceModel = DeviceInfo.getDeviceModel()
        val systemName = DeviceInfo.getSystemName()
        val systemVersion = DeviceInfo.getSystemVersion()
        val name = DeviceInfo.getApplicationName(context)
        val version = DeviceInfo.getApplicationVersion(context)

        return "LighthouseSDK/${sdkVersion} " +
                "($deviceBrand; $deviceFamily; $deviceModel) " +
                "$systemName/$systemVersion " +
                "$name/$version"
    }

    fun cdnTraceInfoApiFetchInterval(value: Int) = apply { cdnTraceInfoApiFetchIntervalValue = value }
    fun debug(value: Boolean) = apply { debugValue = value }
    fun flushPlaybackEventQueueInterval(value: Int) = apply { flushPlaybackEventQueueIntervalValue = value }
    fun flushRetentionEventQueueInterval(value: Int) = apply { flushRetentionEventQueueIntervalValue = value }
    fun flushWatchDurationEventQueueInterval(value: Int) = apply { flushWatchDurationEventQueueIntervalValue = value }
    fun lighthouseCdnUrl(value: String) = apply { lighthouseCdnUrlValue = value }
    fun lighthousePluginVersion(value: String) = apply { lighthousePluginVersionValue = value }
    fun lighthouseUrl(value: String) = apply { lighthouseUrlValue = value }
    fun mediaReferer(value: String) = apply { mediaRefererValue = value }
    fun userId(value: String) = apply { userIdValue = value }
    fun enabledCollectResponseTime(value: Boolean) = apply { enabledCollectResponseTimeValue = value }
    fun enabledCollectBufferHealth(value: Boolean) = apply { enabledCollectBufferHealthValue = value }
    fun playbackMetaData(value: PlaybackMetadata) = apply { playbackMetadata = value }
    fun xArkSignature(value: String) = apply { xArkSignatureValue = value }

    /**
     * Rebuilds the user agent on every call, which queries DeviceInfo and the context each time.
     * playbackMetadata is null unless playbackMetaData() was called.
     */
    fun build(): LighthouseNativeSDKConfig {
        val userAgent = buildUserAgent()

        DeviceInfo.getApplicationName(context)
        DeviceInfo.getApplicationVersion(context)

        return LighthouseNativeSDKConfig(
            debug = debugValue,
            cdnTraceInfoApiFetchInterval = cdnTraceInfoApiFetchIntervalValue,
            flushPlaybackEventQueueInterval = flushPlaybackEventQueueIntervalValue,
            flushRetentionEventQueueInterval = flushRetentionEventQueueIntervalValue,
            flushWatchDurationEventQueueInterval = flushWatchDurationEventQueueIntervalValue,
            projectId = this.projectId,
            lighthouseUrl = this.lighthouseUrlValue,
            lighthouseCdnUrl = this.lighthouseCdnUrlValue,
            lighthousePluginVersion = this.lighthousePluginVersionValue,
            xArkSignature = this.xArkSignatureValue,
            mediaReferer = this.mediaRefererValue,
            clientUA = userAgent,
            userId = this.userIdValue,
            enabledCollectResponseTime = enabledCollectResponseTimeValue,
            enabledCollectBufferHealth = enabledCollectBufferHealthValue,
            playbackMetadata = playbackMetadata
        )
    }
}
