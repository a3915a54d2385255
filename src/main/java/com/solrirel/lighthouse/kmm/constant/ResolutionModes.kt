/*
 * Serializable enum of playback resolution modes, written as "auto" or "manual".
 */
package com.solrirel.lighthouse.kmm.constant

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ResolutionModes {
    @SerialName("auto")
    AUTO,
    @SerialName("manual")
    MANUAL
}
