/*
 * Serializable data class holding ten nullable string fields with no logic, so any field may be
 * null.
 */
package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackCustomMetadata(
    val d1: String?,
    val d2: String?,
    val d3: String?,
    val d4: String?,
    val d5: String?,
    val d6: String?,
    val d7: String?,
    val d8: String?,
    val d9: String?,
    val d10: String?
)
