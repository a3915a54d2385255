/*
 * Turns player callbacks into analytics events for playback, ads, retention, watch duration and
 * video scaling, sending them through three event queues. The constructor builds the Store,
 * services, timers, factories and queues, then launches a metadata request and starts the CDN
 * trace info timer. Most callbacks read the player through IPlayerDataSource, have a factory build
 * an event and push it onto a queue. A single mutable Store, handed to the timers, the playback
 * factories and the playback queue, holds the state machine (IDLE, READY, FIRST_PLAY_START,
 * BUFFER_START, BUFFER_STOP), the seeking flag, download and buffer timestamps and running totals.
 * destroy() sends an exit event, flushes, then nulls the queues, services, timers, factories and
 * store, so later callbacks mostly fall through safe calls and push nothing.
 */
package com.solrirel.lighthouse.kmm

import com.solrirel.lighthouse.kmm.constant.AdMetaDataAdType
import com.solrirel.lighthouse.kmm.constant.LighthouseState
import com.solrirel.lighthouse.kmm.factory.PlaybackAdEventFactory
import com.solrirel.lighthouse.kmm.factory.PlaybackEventFactory
import com.solrirel.lighthouse.kmm.factory.PlaybackEventPayloadFactory
import com.solrirel.lighthouse.kmm.factory.RetentionEventFactory
import com.solrirel.lighthouse.kmm.factory.RetentionEventPayloadFactory
import com.solrirel.lighthouse.kmm.factory.WatchDurationEventFactory
import com.solrirel.lighthouse.kmm.factory.WatchDurationEventPayloadFactory
import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.model.AdMetaData
import com.solrirel.lighthouse.kmm.model.LighthouseNativeSDKConfig
import com.solrirel.lighthouse.kmm.network.CdnTraceInfoService
import com.solrirel.lighthouse.kmm.network.CdnTraceLogService
import com.solrirel.lighthouse.kmm.network.EventService
import com.solrirel.lighthouse.kmm.network.MetadataService
import com.solrirel.lighthouse.kmm.network.VideoDetailService
import com.solrirel.lighthouse.kmm.queue.PlaybackEventQueue
import com.solrirel.lighthouse.kmm.queue.RetentionEventQueue
import com.solrirel.lighthouse.kmm.queue.WatchDurationEventQueue
import com.solrirel.lighthouse.kmm.timer.CdnTraceInfoTimer
import com.solrirel.lighthouse.kmm.timer.CdnTraceLogTimer
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import p8.b_2

/**
 * Entry point the host player calls. Each public method is one player or ad callback, and the
 * state checks inside them decide which calls produce events and in what order they are accepted.
 */
class LighthouseNativeSDK(
    private val playerDataSource: IPlayerDataSource,
    private val config: LighthouseNativeSDKConfig
) {
    /**
     * Every collaborator is a nullable var so destroy() can release it. Each use goes through a
     * safe call, so a method called after destroy() does not throw.
     */
    private var cdnTraceInfoService: CdnTraceInfoService? = null
    private var cdnTraceLogService: CdnTraceLogService? = null
    private var cdnTraceInfoTimer: CdnTraceInfoTimer? = null
    private var cdnTraceLogTimer: CdnTraceLogTimer? = null
    private var playbackEventService: EventService? = null
    private var retentionEventService: EventService? = null
    private var watchDurationEventService: EventService? = null
    private var playbackEventPayloadFactory: PlaybackEventPayloadFactory? = null
    private var retentionEventPayloadFactory: RetentionEventPayloadFactory? = null
    private var watchDurationEventPayloadFactory: WatchDurationEventPayloadFactory? = null
    private var playbackEventFactory: PlaybackEventFactory? = null
    private var playbackAdEventFactory: PlaybackAdEventFactory? = null
    private var retentionEventFactory: RetentionEventFactory? = null
    private var watchDurationEventFactory: WatchDurationEventFactory? = null
    private var playbackEventQueue: PlaybackEventQueue? = null
    private var retentionEventQueue: RetentionEventQueue? = null
    private var watchDurationEventQueue: WatchDurationEventQueue? = null
    private var metaDataService: MetadataService? = null
    private var videoDetailService: VideoDetailService? = null
    /**
     * Shared state object. The reference is passed by value into timers, factories and the
     * playback queue at construction, so it must be created before any of them.
     */
    private var store: Store? = null

    /**
     * Order matters: the Store must exist before timers and factories capture it, services must
     * exist before timers and queues take them, and sendMetaData and setTimers need the service
     * and timer built above.
     */
    init {
        // reset the log outputs, add one when debugging
        val logOutputs = b_2.a
        logOutputs.clear()
        // Only config.debug decides whether anything is added to the collection after it is
        // cleared.
        if (config.debug) {
            val logOutput = p8.a_2()
            val size = logOutputs.e()
            logOutputs.f(1, q8.a_2(size, logOutput, 0))
        }
        store = Store()
        b_2.a("[debug] LighthouseNativeSDK init with config = $config")
        initializeServices()
        initializeTimers()
        initializeFactories()
        initializeQueues()
        // Runs after initializeServices, otherwise metaDataService would still be null and the
        // launched coroutine would do nothing.
        sendMetaData()
        setTimers()
    }

    private fun initializeServices() {
        cdnTraceInfoService = CdnTraceInfoService(playerDataSource, config)
        cdnTraceLogService = CdnTraceLogService(config.playbackId, config)
        videoDetailService = VideoDetailService(playerDataSource, config)
        // Endpoints are built by plain string concatenation onto config.lighthouseUrl, so a base
        // URL with a trailing slash produces a double slash in the path.
        playbackEventService = EventService("${config.lighthouseUrl}/batch/v2/events", config)
        retentionEventService = EventService("${config.lighthouseUrl}/retention/events", config)
        watchDurationEventService =
            EventService("${config.lighthouseUrl}/watch-duration/events", config)
        metaDataService = MetadataService(playerDataSource, config)
    }

    private fun initializeTimers() {
        // Each timer receives its service, the shared store and its own interval from config. Only
        // the info timer is started by setTimers.
        cdnTraceInfoTimer =
            CdnTraceInfoTimer(cdnTraceInfoService, store, config.cdnTraceInfoApiFetchInterval)
        cdnTraceLogTimer =
            CdnTraceLogTimer(cdnTraceLogService, store, config.cdnTraceLogApiFetchInterval)
    }

    private fun initializeFactories() {
        // The two playback factories get the store so they can use shared state. The retention and
        // watch-duration factories take no arguments.
        playbackEventFactory = PlaybackEventFactory(playerDataSource, store)
        playbackAdEventFactory = PlaybackAdEventFactory(playerDataSource, store)
        retentionEventFactory = RetentionEventFactory()
        watchDurationEventFactory = WatchDurationEventFactory()

        playbackEventPayloadFactory = PlaybackEventPayloadFactory(playerDataSource, config)
        retentionEventPayloadFactory = RetentionEventPayloadFactory(playerDataSource, config)
        watchDurationEventPayloadFactory = WatchDurationEventPayloadFactory(playerDataSource, config)
    }

    private fun initializeQueues() {
        // Only the playback queue receives the store. The retention and watch-duration queues are
        // built from the player, their service, their payload factory and their flush interval.
        playbackEventQueue =
            PlaybackEventQueue(
                playerDataSource,
                playbackEventService,
                playbackEventPayloadFactory,
                store,
                config.flushPlaybackEventQueueInterval
            )
        retentionEventQueue =
            RetentionEventQueue(
                playerDataSource,
                retentionEventService,
                retentionEventPayloadFactory,
                config.flushRetentionEventQueueInterval
            )
        watchDurationEventQueue =
            WatchDurationEventQueue(
                playerDataSource,
                watchDurationEventService,
                watchDurationEventPayloadFactory,
                config.flushWatchDurationEventQueueInterval
            )
    }

    private fun sendMetaData() {
        // The scope is created here and not kept, so nothing in this class cancels the metadata
        // request, including destroy().
        CoroutineScope(Dispatchers.Main).launch {
            metaDataService?.execute()
        }
    }

    /**
     * Pushes the all-complete event first and only then clears store.adType, so the event is
     * created before the reset.
     */
    fun adAllComplete() {
        b_2.a("[debug] Ad All Complete: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackAdEventFactory?.createPlaybackAdAllCompleteEvent())
        store?.adType = null
    }

    /**
     * The ad callbacks only build and push an event. They do not check or change lighthouseState,
     * so ads are recorded in any playback state.
     */
    fun adClick(metadata: AdMetaData?) {
        b_2.a("[debug] Ad Click: ${Clock.System.now()}, metadata: {$metadata}")
        playbackEventQueue?.push(playbackAdEventFactory?.createPlaybackAdClickEvent(metadata))
    }

    fun adComplete(metadata: AdMetaData?) {
        b_2.a("[debug] Ad Complete: ${Clock.System.now()}, metadata: {$metadata}")
        playbackEventQueue?.push(playbackAdEventFactory?.createPlaybackAdCompleteEvent(metadata))
    }

    /**
     * Like adAllComplete, an ad error ends the current ad type, and it is cleared only after the
     * event is created.
     */
    fun adError(errorCode: Int?, errorMessage: String?, metadata: AdMetaData?) {
        b_2.a("[debug] Ad Error: ${Clock.System.now()}, metadata: {$metadata}, errorCode: $errorCode, errorMessage: $errorMessage")
        playbackEventQueue?.push(
            playbackAdEventFactory?.createPlaybackAdErrorEvent(
                errorCode,
                errorMessage,
                metadata
            )
        )
        store?.adType = null
    }

    fun adFirstQuartile(metadata: AdMetaData?) {
        b_2.a("[debug] Ad First Quartile: ${Clock.System.now()}, metadata: {$metadata}")
        playbackEventQueue?.push(playbackAdEventFactory?.createPlaybackAdFirstQuartileEvent(metadata))
    }

    fun adImpression(metadata: AdMetaData?) {
        b_2.a("[debug] Ad Impression: ${Clock.System.now()}, metadata: {$metadata}")
        playbackEventQueue?.push(playbackAdEventFactory?.createPlaybackAdImpressionEvent(metadata))
    }

    fun adLoad(metadata: AdMetaData?) {
        b_2.a("[debug] Ad Load: ${Clock.System.now()}, metadata: {$metadata}")
        playbackEventQueue?.push(playbackAdEventFactory?.createPlaybackAdLoadEvent(metadata))
    }

    fun adMidPoint(metadata: AdMetaData?) {
        b_2.a("[debug] Ad Midpoint: ${Clock.System.now()}, metadata: {$metadata}")
        playbackEventQueue?.push(playbackAdEventFactory?.createPlaybackAdMidPointEvent(metadata))
    }

    fun adRequest() {
        b_2.a("[debug] Ad Request: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackAdEventFactory?.createPlaybackAdRequestEvent())
    }

    fun adSkipped(metadata: AdMetaData?) {
        b_2.a("[debug] Ad Skipped: ${Clock.System.now()}, metadata: {$metadata}")
        playbackEventQueue?.push(playbackAdEventFactory?.createPlaybackAdSkippedEvent(metadata))
    }

    fun adStart(metadata: AdMetaData?) {
        b_2.a("[debug] Ad Start: ${Clock.System.now()}, metadata: {$metadata}")
        playbackEventQueue?.push(playbackAdEventFactory?.createPlaybackAdStartEvent(metadata))
    }

    fun adThirdQuartile(metadata: AdMetaData?) {
        b_2.a("[debug] Ad Third Quartile: ${Clock.System.now()}, metadata: {$metadata}")
        playbackEventQueue?.push(playbackAdEventFactory?.createPlaybackAdThirdQuartileEvent(metadata))
    }

    /**
     * VOD only. Remaining playhead is duration minus currentTime, treated as seconds and scaled by
     * 1000 for milliseconds. Example: duration 600 and currentTime 150 give 450 and 450000. If
     * either value is null, both are null but the event is still pushed.
     */
    fun bufferHealthCheck() {
        if (playerDataSource.isLive()) return
        val playheadRemaining =
            if (!playerDataSource.isLive() && playerDataSource.duration() != null && playerDataSource.currentTime() != null) {
                playerDataSource.duration()!! - playerDataSource.currentTime()!!
            } else {
                null
            }
        var playheadRemainingMs: Long? = null
        if (playheadRemaining != null) {
            playheadRemainingMs =
                playheadRemaining * 1000
        }
        b_2.a("[debug] Buffer stop: ${Clock.System.now()}, playheadRemaining: $playheadRemaining, playheadRemainingMs: $playheadRemainingMs")
        playbackEventQueue?.push(
            playbackEventFactory?.createPlaybackBufferHealthCheckEvent(
                playheadRemaining,
                playheadRemainingMs
            )
        )
    }

    /**
     * Stops only the CDN trace info timer, which is the one setTimers starts.
     */
    fun clearTimers() {
        b_2.a("[debug] clearTimers: ${Clock.System.now()}")
        cdnTraceInfoTimer?.clearTimer()
    }

    /**
     * Order matters: exit() queues the exit event and flush() sends it, along with anything
     * pending, before the queues are destroyed and nulled. Nulling first would drop the exit
     * event.
     */
    fun destroy() {
        b_2.a("[debug] Destroy: ${Clock.System.now()}")
        clearTimers()
        exit()
        flush()
        playbackEventQueue?.destroy()
        playbackEventQueue = null
        retentionEventQueue?.destroy()
        retentionEventQueue = null
        watchDurationEventQueue?.destroy()
        watchDurationEventQueue = null
        cdnTraceInfoService = null
        cdnTraceLogService = null
        videoDetailService = null
        cdnTraceInfoTimer?.destroy()
        cdnTraceInfoTimer = null
        cdnTraceLogTimer?.destroy()
        cdnTraceLogTimer = null
        playbackEventService = null
        retentionEventService = null
        watchDurationEventService = null
        playbackEventFactory = null
        playbackAdEventFactory = null
        retentionEventFactory = null
        watchDurationEventFactory = null
        playbackEventPayloadFactory = null
        retentionEventPayloadFactory = null
        watchDurationEventPayloadFactory = null
        store = null
        // Empties the same collection that init cleared at startup.
        b_2.a.clear()
    }

    /**
     * VOD only. Remembers when and which segment started downloading so downloadStop can match the
     * same URL.
     */
    fun downloadStart(segmentUrl: String?) {
        if (playerDataSource.isLive()) return
        b_2.a("[debug] downloadStart: ${Clock.System.now()}")
        store?.downloadStartTimestamp = Clock.System.now().toEpochMilliseconds()
        store?.downloadSegmentUrl = segmentUrl
    }

    /**
     * Emits a segment-downloaded event only when the stop URL equals the URL recorded by
     * downloadStart. Example: start "seg5" then stop "seg6" emits nothing. In every VOD case,
     * matched or not, the download fields are reset afterward so a stale start cannot pair with a
     * later stop.
     */
    fun downloadStop(
        reason: String?,
        segmentUrl: String?,
        segmentNumber: Int?,
        segmentSize: Float?,
    ) {
        if (playerDataSource.isLive()) return
        if (store?.downloadSegmentUrl != null && segmentUrl != null) {
            if (store?.downloadSegmentUrl == segmentUrl) {
                // The stop timestamp is stored before the event is created, and
                // downloadResponseTime is read from the store in the same step.
                store?.downloadStopTimestamp = Clock.System.now().toEpochMilliseconds()
                b_2.a("[debug] downloadStop: ${Clock.System.now()}, reason: $reason, segmentUrl: $segmentUrl, segmentNumber: $segmentNumber, segmentSize: $segmentSize")
                playbackEventQueue?.push(
                    playbackEventFactory?.createPlaybackMediaSegmentDownloadedEvent(
                        reason,
                        store?.downloadResponseTime,
                        segmentUrl,
                        segmentNumber,
                        segmentSize
                    )
                )
            }
        }
        store?.downloadStartTimestamp = null
        store?.downloadStopTimestamp = null
        store?.downloadSegmentUrl = null
    }

    /**
     * Pushes the error event with no state check or state change, so playback continues to accept
     * other callbacks afterward.
     */
    fun error(errorCode: Int?, errorDetailCode: Int?, errorMessage: String?) {
        b_2.a("[debug] error: ${Clock.System.now()}, errorCode: $errorCode, errorDetailCode: $errorDetailCode, errorMessage: $errorMessage")
        playbackEventQueue?.push(
            playbackEventFactory?.createPlaybackErrorEvent(
                errorCode,
                errorDetailCode,
                errorMessage
            )
        )
    }

    /**
     * Also called by destroy(), so calling exit() before destroy() queues two exit events.
     */
    fun exit() {
        b_2.a("[debug] Playback exit: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackExitEvent())
    }

    // MARK: - First Play

    fun firstPlayStart() {
        // Accepted only in READY. Moving to FIRST_PLAY_START makes repeated calls emit one event
        // and enables bufferStart.
        if (store?.lighthouseState != LighthouseState.READY) return
        b_2.a("[debug] Playback first play: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackFirstPlayStartEvent())
        store?.lighthouseState = LighthouseState.FIRST_PLAY_START
    }

    /**
     * Each queue's flush is triggered together, and it is also invoked from destroy() before the
     * queues are destroyed.
     */
    fun flush() {
        playbackEventQueue?.flush()
        retentionEventQueue?.flush()
        watchDurationEventQueue?.flush()
    }

    fun loadStart() {
        b_2.a("[debug] Load start: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackLoadStart())
    }

    fun loadedData() {
        b_2.a("[debug] Loaded data: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackLoadedData())
    }

    /**
     * Sets the ad type directly in the store. adAllComplete and adError reset it to null.
     */
    fun overrideAdType(adType: AdMetaDataAdType?) {
        store?.adType = adType
    }

    fun playerEnd() {
        b_2.a("[debug] Playback end: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackEndEvent())
    }

    fun playerPause() {
        b_2.a("[debug] Playback pause: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackPauseEvent())
    }

    fun playerPlay() {
        b_2.a("[debug] Playback play: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackPlayEvent())
    }

    fun playerReady() {
        // Accepted only in IDLE, so a second ready callback neither refetches video details nor
        // emits another ready event.
        if (store?.lighthouseState != LighthouseState.IDLE) return
        // The video detail fetch runs on the Default dispatcher and is not awaited. The ready
        // event is pushed and the state set to READY without waiting for it.
        CoroutineScope(Dispatchers.Default).launch {
            if (videoDetailService != null) {
                videoDetailService?.execute()
            }
        }
        b_2.a("[debug] Playback ready: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackReadyEvent())
        store?.lighthouseState = LighthouseState.READY
    }

    fun playerResize() {
        b_2.a("[debug] Player resize: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackPlayerResize())
    }

    fun rateChange() {
        b_2.a("[debug] Rate change: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackRateChangeEvent())
    }

    fun resolutionChange() {
        b_2.a("[debug] Resolution change: ${Clock.System.now()}")
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackResolutionChange())
    }

    /**
     * VOD only. The percent comes from the argument or from round(currentTime / duration * 100).
     * Example: 45 of 180 gives 25. A zero duration skips the computation, giving null and no
     * event.
     */
    fun retention(viewingPercent: Int? = null) {
        if (playerDataSource.isLive()) return
        val playerViewingPerCent =
            if (!playerDataSource.isLive() && playerDataSource.duration() != null && playerDataSource.currentTime() != null && playerDataSource.duration()!! > 0) {
                val result =
                    (playerDataSource.currentTime()!!.toDouble() / playerDataSource.duration()!!.toDouble()) * 100
                if (!result.isNaN()) {
                    result.roundToInt()
                } else {
                    null
                }
            } else {
                null
            }
        val viewingPerCentToTest = viewingPercent ?: playerViewingPerCent
        if (viewingPerCentToTest == null) return
        // Only values in 1..100 pass. Playback under 0.5% rounds to 0 and is dropped.
        if (viewingPerCentToTest <= 0 || viewingPerCentToTest > 100) return
        // An event is pushed only when the percent differs from the last stored one, so frequent
        // time updates produce one event per percent step. With no store, every valid value is
        // pushed.
        if (store == null || viewingPerCentToTest != store?.viewingPercent) {
            retentionEventQueue?.push(retentionEventFactory?.createRetentionEvent(viewingPerCentToTest))
            store?.viewingPercent = viewingPerCentToTest
        }
    }

    fun seekStart() {
        // Requires a store and not already seeking, so duplicate seek-start callbacks emit a
        // single event.
        if (store != null && store!!.isSeeking == false) {
            b_2.a("[debug] Seek start: ${Clock.System.now()}")
            playbackEventQueue?.push(playbackEventFactory?.createPlaybackSeekingStartEvent())
            store?.isSeeking = true
        }
    }

    fun seekStop() {
        if (store != null && store!!.isSeeking == true) {
            b_2.a("[debug] Seek stop: ${Clock.System.now()}")
            // lastSeekTimestamp is recorded before the stop event is created. The flag is cleared
            // last so only the first stop after a start is accepted.
            store?.lastSeekTimestamp = Clock.System.now().toEpochMilliseconds()
            playbackEventQueue?.push(playbackEventFactory?.createPlaybackSeekingStopEvent())
            store?.isSeeking = false
        }
    }

    /**
     * Starts only the CDN trace info timer. It is also called at the end of init.
     */
    fun setTimers() {
        b_2.a("[debug] setTimers: ${Clock.System.now()}")
        cdnTraceInfoTimer?.setTimer()
    }

    /**
     * A single player tick drives the retention, watch-duration and scaling calculations, in that
     * order.
     */
    fun timeUpdate() {
        retention()
        watchDuration()
        videoScaling()
    }

    /**
     * Measures upscaling on the video's larger dimension. Example: a 1280x720 video in a player
     * 1920 wide gives (1920-1280)/1280*100 = 50. Missing sizes or a zero video dimension skip the
     * update.
     */
    fun videoScaling() {
        if (store == null) return
        val videoWidth = playerDataSource.videoWidth()?.toFloat()
        val videoHeight = playerDataSource.videHeight()?.toFloat()
        val playerWidth = playerDataSource.playerWidth()?.toFloat()
        val playerHeight = playerDataSource.playerHeight()?.toFloat()
        val upScalePercentageThisTime: Float? =
            if (videoWidth != null && videoHeight != null && playerWidth != null && playerHeight != null &&
                    videoWidth > 0 && videoHeight > 0
            ) {
                if (videoWidth > videoHeight) {
                    ((playerWidth - videoWidth) / videoWidth) * 100
                } else {
                    ((playerHeight - videoHeight) / videoHeight) * 100
                }
            } else {
                null
            }
        if (upScalePercentageThisTime != null) {
            // Downscaling gives a negative percent, which is clamped to 0 so it still counts
            // toward the sum but cannot lower the maximum.
            val value = if (upScalePercentageThisTime > 0) upScalePercentageThisTime else 0f
            // accumulateUpScalePercentage is a running sum over ticks and maxUpScalePercentage is
            // the peak. Both start from the first value when null.
            if (store?.accumulateUpScalePercentage != null) {
                store?.accumulateUpScalePercentage =
                    store?.accumulateUpScalePercentage!!.plus(value)
            } else {
                store?.accumulateUpScalePercentage = value
            }
            if (store?.maxUpScalePercentage != null) {
                store?.maxUpScalePercentage =
                    max(store!!.maxUpScalePercentage!!, value)
            } else {
                store!!.maxUpScalePercentage = value
            }
        }
    }

    fun watchDuration(currentTime: Long? = null) {
        // Falls back from the argument to the player's currentTime, then to 0.
        val time = currentTime ?: playerDataSource.currentTime() ?: 0L
        // Counts one unit per distinct time value. Example: ticks at 10, 10, 11 push two events
        // and add 2 to accumulateWatchDuration. Without a store, every call pushes.
        if (store != null && time == store?.currentTime) return
        watchDurationEventQueue?.push(watchDurationEventFactory?.createWatchDurationEvent(1))
        if (store != null) {
            store?.currentTime = time
            store?.accumulateWatchDuration = store!!.accumulateWatchDuration.plus(1)
        }
    }

    @JvmOverloads
    fun bufferStart(reason: String? = null) {
        // Buffering is accepted only after first play or after a previous stop. Calls in IDLE or
        // READY, or a second start while already buffering, are ignored.
        if (store?.lighthouseState != LighthouseState.BUFFER_STOP &&
                store?.lighthouseState != LighthouseState.FIRST_PLAY_START
        ) {
            return
        }
        b_2.a("[debug] Buffer start: ${Clock.System.now()}, reason: $reason")
        // The start timestamp stays in the store until bufferStop clears it, which lets the stop
        // event report a duration.
        store?.bufferStartTimestamp = Clock.System.now().toEpochMilliseconds()
        playbackEventQueue?.push(playbackEventFactory?.createPlaybackBufferingStartEvent(reason))
        store?.lighthouseState = LighthouseState.BUFFER_START
    }

    @JvmOverloads
    fun bufferStop(reason: String? = null) {
        // Accepted only while BUFFER_START, so a stop without a matching start emits nothing.
        if (store?.lighthouseState != LighthouseState.BUFFER_START) return
        b_2.a("[debug] Buffer stop: ${Clock.System.now()}, reason: $reason")
        // bufferDuration is read after both timestamps are set and before they are cleared below.
        // The state then returns to BUFFER_STOP so the next bufferStart is accepted.
        store?.bufferStopTimestamp = Clock.System.now().toEpochMilliseconds()
        playbackEventQueue?.push(
            playbackEventFactory?.createPlaybackBufferingStopEvent(
                reason,
                store?.bufferDuration
            )
        )
        store?.bufferStartTimestamp = null
        store?.bufferStopTimestamp = null
        store?.lighthouseState = LighthouseState.BUFFER_STOP
    }

    companion object {
        const val TAG = "LighthouseSDK"
    }
}
