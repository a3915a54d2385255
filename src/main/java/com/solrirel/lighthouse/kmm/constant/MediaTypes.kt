/*
 * Media kind, serialized as "live" or "vod" rather than as constant names.
 */
package com.solrirel.lighthouse.kmm.constant

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MediaTypes() {
  @SerialName("live")
  LIVE,

  @SerialName("vod")
  VOD;
}
