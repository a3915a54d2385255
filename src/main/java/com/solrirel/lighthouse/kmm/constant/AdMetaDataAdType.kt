/*
 * Ad type labels, serialized by kotlinx.serialization as their SerialName text, e.g. PRE_ROLL as
 * "preroll".
 */
package com.solrirel.lighthouse.kmm.constant

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AdMetaDataAdType() {
  @SerialName("preroll")
  PRE_ROLL,

  @SerialName("midroll")
  MID_ROLL,

  @SerialName("postroll")
  POST_ROLL,

  @SerialName("csai")
  CSAI,

  @SerialName("ssai")
  SSAI;
}
