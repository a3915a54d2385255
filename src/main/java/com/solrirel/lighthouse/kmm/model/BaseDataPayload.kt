/*
 * Abstract payload whose only requirement is an eventId. Decoding goes through
 * BaseDataPayloadSerializer.
 */
package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.Serializable

import T9.AdIdentifier

@Serializable(with = BaseDataPayloadSerializer::class)
abstract class BaseDataPayload {
    abstract val eventId: AdIdentifier
}
