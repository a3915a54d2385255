/*
 * Holds one CDN trace result: client IP, ISP, AS number, serving node and request ID.
 */
package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * Serialized keys "asnum" and "request_id" map to asNumber and requestId; other fields keep their
 * property names.
 */
@Serializable
data class CdnTraceInfo(
    val ip: String,
    val isp: String,
    @SerialName("asnum") val asNumber: String,
    val node: String,
    @SerialName("request_id") val requestId: String,
)
