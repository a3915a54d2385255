/*
 * Batches queued retention events into one payload and posts it as JSON to the event service.
 * flush() first checks the player data source and skips an empty queue. Otherwise a coroutine on
 * the main dispatcher builds the payload from the queued events and clears the queue. It then
 * hands the send to an IO coroutine that opens a client for this one request and closes it
 * afterwards.
 */
package com.solrirel.lighthouse.kmm.queue

import com.solrirel.lighthouse.kmm.factory.RetentionEventPayloadFactory
import com.solrirel.lighthouse.kmm.interfaces.IEventQueue
import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.model.RetentionEvent
import com.solrirel.lighthouse.kmm.model.RetentionEventPayload
import com.solrirel.lighthouse.kmm.network.EventService
import com.solrirel.lighthouse.kmm.util.HttpClientUtil
import com.solrirel.lighthouse.kmm.util.Logger
import com.solrirel.lighthouse.kmm.validator.PlayerDataSourceValidator
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RetentionEventQueue(
    private val playerDataSource: IPlayerDataSource,
    private val eventService: EventService?,
    private val eventPayloadFactory: RetentionEventPayloadFactory?,
    maxInterval: Int
) : IEventQueue<RetentionEvent, RetentionEventPayload>(maxInterval) {

    override fun generateRequestPayload(events: ArrayList<RetentionEvent>): RetentionEventPayload? {
        // toList() copies the queued events, so the clear() that flush() calls next cannot empty
        // the list the payload was built from.
        return eventPayloadFactory?.createRetentionEventPayload(events.toList())
    }

    override fun flush() {
        try {
            // A validation failure returns before clear(), so the queued events stay for a later
            // flush.
            PlayerDataSourceValidator.validate(playerDataSource)
        } catch (throwable: Exception) {
            Logger.e(
                throwable,
                "Failed to send retention event data, missing required field in PlayerDataSource"
            )
            return
        }

        if (events.isEmpty()) {
            Logger.i("Retention event queue size = 0, skipped")
            return
        }

        Logger.i("Flush retention event queue size =  ${events.size}")

        // Build the payload, clear the queue and send it asynchronously
        CoroutineScope(Dispatchers.Main).launch {
            // Note: Queue size must be more than 0 here
            val body = generateRequestPayload(events) ?: return@launch
            // Reached only once a payload exists; a null factory returns above and leaves the
            // events queued.
            clear()
            launch(Dispatchers.IO) {
                // With no service, the batch has already been cleared and nothing is sent.
                val service = eventService ?: return@launch
                val client =
                    HttpClientUtil.getHttpClient(
                        service.config.clientUA,
                        debug = service.config.debug
                    )
                // use closes this per-request client whether the post finishes or throws.
                client.use {
                    try {
                        client.post(service.url) {
                            contentType(ContentType.Application.Json)
                            setBody(body)
                        }
                    } catch (e: Exception) {
                        // Request errors are only logged; the cleared batch is not put back in the
                        // queue.
                        Logger.e(e, "EventService - Failed to request")
                    }
                }
            }
        }
    }
}
