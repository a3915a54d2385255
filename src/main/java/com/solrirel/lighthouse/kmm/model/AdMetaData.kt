/*
 * Serializable description of an ad, mapped to snake_case JSON keys through SerialName. Only adId
 * has to be passed when constructing. It is nullable, so it may still be null, and every other
 * field defaults to null.
 */
package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.Serializable

import kotlinx.serialization.SerialName

import com.solrirel.lighthouse.kmm.constant.AdMetaDataAdType

@Serializable
data class AdMetaData(
    @SerialName("ad_id")
    val adId : String?,
    @SerialName("ad_system")
    val adSystem: String? = null,
    @SerialName("ad_advertiser_name")
    val adAdvertiserName: String? = null,
    @SerialName("ad_creative_ad_id")
    val adCreativeAdId: String? = null,
    @SerialName("ad_creative_id")
    val adCreativeId: String? = null,
    @SerialName("ad_title")
    val adTitle: String? = null,
    @SerialName("ad_is_linear")
    val adIsLinear: Boolean? = null,
    @SerialName("ad_media_url")
    val adMediaUrl: String? = null,
    @SerialName("ad_type")
    val adMetaDataAdType: AdMetaDataAdType? = null,
)
