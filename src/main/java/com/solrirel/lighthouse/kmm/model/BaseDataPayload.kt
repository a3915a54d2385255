package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.Serializable

import T9.e_2

/**
 * Subclasses decode through BaseDataPayloadSerializer and must supply eventId.
 */
@Serializable(with = BaseDataPayloadSerializer::class)
abstract class BaseDataPayload {
    abstract val eventId: e_2
}
