/*
 * Serializable record of a watch duration, tagged with an event identifier and a client timestamp
 * in epoch milliseconds.
 */
package com.solrirel.lighthouse.kmm.model

import E9.EpochClock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import T9.AdIdentifier
import T9.EventIdSerializer
import c4.InstantParser

/**
 * watchDuration is required and mutable, while the timestamp default is computed afresh for each
 * instance built without one.
 */
@Serializable
data class WatchDurationEvent(
    @SerialName("event_id")
    @Serializable(with = EventIdSerializer::class)
    val eventId: AdIdentifier = AdIdentifier(),
    @SerialName("client_timestamp")
    val timestamp: Long = EpochClock(InstantParser.currentInstant("instant(...)")).toEpochMillis(),
    @SerialName("watch_duration")
    var watchDuration: Int,
)
