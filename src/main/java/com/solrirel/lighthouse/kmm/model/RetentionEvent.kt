/*
 * Describes one serializable viewing sample, with each property written under a snake_case JSON
 * key.
 */
package com.solrirel.lighthouse.kmm.model

import identifier.AdIdentifier
import identifier.EventIdSerializer
import kotlinx.datetime.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only viewingPercent must be given, and it can change later; the id defaults to a new
 * AdIdentifier and the timestamp to the current time in epoch milliseconds.
 */
@Serializable
data class RetentionEvent(
    @SerialName("event_id")
    @Serializable(EventIdSerializer::class)
    val eventId: AdIdentifier = AdIdentifier(),
    @SerialName("client_timestamp")
    val timestamp: Long = Clock.System.now().toEpochMilliseconds(),
    @SerialName("viewing_percent")
    var viewingPercent: Int
)
