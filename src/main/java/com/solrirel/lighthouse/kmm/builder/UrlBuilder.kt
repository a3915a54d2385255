package com.solrirel.lighthouse.kmm.builder

import io.ktor.http.URLBuilder
import io.ktor.http.Url
import logging.Logger
import uuid.AdIdentifier

class UrlBuilder {
  companion object {
    fun buildCDNTraceApiUrl(prefetchedLighthouseUrl: String?, mediaUrl: String): String {
      Logger.log("buildCDNTraceApiUrl - lighthouseCdnUrl = $prefetchedLighthouseUrl, mediaUrl = $mediaUrl")

      // Only a null prefetched URL falls back to mediaUrl; an empty string is still used.
      val lighthouseCdnUrl = prefetchedLighthouseUrl ?: mediaUrl
      if (lighthouseCdnUrl.trim().isEmpty()) {
        // An empty URL is only logged and parsing still goes ahead.
        Logger.write(5, "LighthouseSDK", null, "mediaUrl cannot be empty")
      }

      val url = Url(lighthouseCdnUrl)
      return URLBuilder(
        protocol = url.protocol,
        host = url.host,
        pathSegments = listOf(".cdn-trace")
      ).buildString()
    }

    /**
     * Returns a trace log url whose host starts with the leading parts of the client IP
     * (four for IPv4, three for IPv6) joined by "-", followed by the playback id.
     * Returns null when the client IP is neither IPv4 nor IPv6.
     */
    fun buildCDNTraceLogUrl(playbackId: AdIdentifier, clientIp: String): String? {
      Logger.log("buildCDNTraceLogUrl - playbackId = $playbackId, clientIp = $clientIp")
      val clientIpPrefix = when {
        // The IPv4 check runs first, so an address holding both '.' and ':' is split on dots.
        isIpV4(clientIp) -> buildIpV4Prefix(clientIp)
        isIpV6(clientIp) -> buildIpV6Prefix(clientIp)
        else -> null
      }
      if (clientIpPrefix == null) return null
      return "https://$clientIpPrefix-$playbackId.cdntrace.example"
    }

    private fun isIpV4(clientIp: String): Boolean {
      return clientIp.contains(".")
    }

    private fun isIpV6(clientIp: String): Boolean {
      return clientIp.contains(":")
    }

    private fun buildIpV4Prefix(clientIp: String): String {
      return clientIp
        .split(".")
        .slice(0..3)
        .joinToString("-")
    }

    private fun buildIpV6Prefix(clientIp: String): String {
      return clientIp
        .split(":")
        .slice(0..2)
        .joinToString("-")
    }
  }
}
