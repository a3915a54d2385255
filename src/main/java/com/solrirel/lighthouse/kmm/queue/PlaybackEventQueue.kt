/*
 * Buffers playback events and sends them in batches to the event service's URL. push filters
 * events as they arrive. flush validates the player data source and builds one payload from the
 * buffered events on the main dispatcher. It then clears the buffer and posts the payload as JSON
 * on the IO dispatcher. generateRequestPayload needs the CDN node and client IP from the shared
 * store. When either is missing, no payload is built and the buffer is kept for a later flush.
 * Request errors are logged, not rethrown.
 */
package com.solrirel.lighthouse.kmm.queue

import com.solrirel.lighthouse.kmm.Store
import com.solrirel.lighthouse.kmm.constant.PlaybackEventTypes
import com.solrirel.lighthouse.kmm.factory.PlaybackEventPayloadFactory
import com.solrirel.lighthouse.kmm.interfaces.IEventQueue
import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.model.BasePlaybackEvent
import com.solrirel.lighthouse.kmm.model.PlaybackEvent
import com.solrirel.lighthouse.kmm.model.PlaybackEventPayload
import com.solrirel.lighthouse.kmm.network.EventService
import com.solrirel.lighthouse.kmm.util.HttpClientUtil
import com.solrirel.lighthouse.kmm.util.Logger
import com.solrirel.lighthouse.kmm.validator.PlayerDataSourceValidator
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PlaybackEventQueue (
    private val playerDataSource: IPlayerDataSource,
    val eventService: EventService?,
    private val eventPayloadFactory: PlaybackEventPayloadFactory?,
    private val store: Store?,
    maxInterval: Int
): IEventQueue<BasePlaybackEvent, PlaybackEventPayload>(maxInterval) {

    override fun flush() {
        try {
            PlayerDataSourceValidator.validate(playerDataSource)
        } catch (e: Exception){
            Logger.error(e, "Failed to send playback event data, missing required field in PlayerDataSource")
            return
        }

        if (events.isEmpty()) {
            Logger.debug("Playback event queue size = 0, skipped")
            return
        }

        Logger.debug("Flush playback event queue size =  ${events.size}")

        // flush itself returns at once. Payload building and the clear happen later on the main
        // thread, and the post runs in a child coroutine on Dispatchers.IO.
        CoroutineScope(Dispatchers.Main).launch {
            val payload: PlaybackEventPayload = generateRequestPayload(events) ?: return@launch
            // The buffer is cleared only after a non-null payload exists, so events stay buffered
            // when the store or factory cannot produce one.
            clear()

            launch(Dispatchers.IO) {
                if (eventService != null) {
                    with(eventService) {
                        val client = HttpClientUtil.getHttpClient(config.clientUA, config.debug)
                        try {
                            client.post {
                                url(this@with.url)
                                contentType(ContentType.Application.Json)
                                setBody(payload)
                            }
                        } catch (e: Exception) {
                            Logger.error(e, "EventService - Failed to request")
                        } finally {
                            client.close()
                        }
                    }
                }
            }
        }

    }

    override fun generateRequestPayload(events: ArrayList<BasePlaybackEvent>): PlaybackEventPayload? {
        // Both values come from the store's CDN trace info, and a null store, trace info or field
        // gives null here.
        val cdnServer = store?.cdnTraceInfo?.node
        val clientIp = store?.cdnTraceInfo?.ip

        if (cdnServer == null || clientIp == null) {
            Logger.error(null, "Cdn server or client ip is null")
            return null
        }

        // A null factory also gives null, which flush treats the same as a missing CDN node or IP.
        return eventPayloadFactory?.createPlaybackEventPayload(
            events = events.toList(),
            cdnServer = cdnServer,
            clientIp = clientIp
        )
    }

    override fun push(event: BasePlaybackEvent?) {
        if (event == null) return

        if (event is PlaybackEvent) {
            // isLive() returning true or null counts as live, so only a definite false lets
            // buffer-healthcheck and segment-downloaded events through.
            if (playerDataSource.isLive() != false){
                when (event.type) {
                    PlaybackEventTypes.PLAYBACK_BUFFER_HEALTHCHECK,
                    PlaybackEventTypes.PLAYBACK_MEDIA_SEGMENT_DOWNLOADED -> {
                        return
                    }
                }
            }
            // Consecutive PlaybackEvents of the same type collapse to the first, so pushing two of
            // one type in a row stores only one. Events that are not PlaybackEvent skip both
            // filters and are always added.
            if (events.isNotEmpty() && events.last() is PlaybackEvent) {
                val lastEvent = events.last() as PlaybackEvent

                if (event.type == lastEvent.type) {
                    return
                }
            }
        }

        events.add(event)
    }

}
