package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * User information.
 */
@Serializable
data class PlaybackUserMetadata(
    @SerialName("account_creation_date")
    val accountCreationDate: String?,
    val age: String?,
    val city: String?,
    val country: String?,
    val gender: String?,
    val lat: String?,
    val long: String?,
    val nationality: String?,
    @SerialName("subscription_plan")
    val subscriptionPlan: String?,
    @SerialName("user_id")
    val userId: String?
)
