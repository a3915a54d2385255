/*
 * Produces string and structured identifiers for ad playback. buildFromUrl prefers the
 * x_ark_signature query parameter of a media URL and falls back to the string form of a buildV1
 * identifier. buildV5 builds a repeatable identifier from a project id and a video id. It parses a
 * fixed namespace into two Longs, feeds their 16 big-endian bytes and the joined name to a local
 * Sha1Digest, finishes the padding and output by hand, and then sets version and variant bits in
 * the first 16 hash bytes.
 */
package com.solrirel.lighthouse.kmm.builder

import binary.BigEndian
import digest.Sha1Digest
import io.ktor.http.Url
import parsing.UuidFormat
import uuid.AdIdentifier

class UUIDBuilder {
  companion object {
    /**
     * The fallback identifier is created only when the URL has no signature parameter.
     */
    fun buildFromUrl(mediaUrl: String): String {
      val signature = buildSignatureFromUrl(mediaUrl)
      return signature ?: buildV1().asString()
    }

    fun buildV1(): AdIdentifier {
      return AdIdentifier()
    }

    // Name-based (version 5) identifier: SHA-1 over a fixed namespace and "projectId.videoId"
    fun buildV5(projectId: String, videoId: String): AdIdentifier {
      val namespace = "73cb8a00-43fc-11ea-a178-2d0e64e585a9"

      // Parse the namespace from its canonical form; surrounding braces are optional
      val timeLowStart = UuidFormat.skipOptionalChar(namespace, 0, '{')
      // Each group start skips an optional '-' and then moves past the hex digits just read: 8, 4,
      // 4, 4 and 12 for 4, 2, 2, 2 and 6 bytes. The first three groups are OR-ed into the high
      // Long and the last two into the low Long.
      val timeLow = UuidFormat.parseHexBytes(timeLowStart, namespace, 4, 32)
      val timeMidStart = UuidFormat.skipOptionalChar(namespace, timeLowStart + 8, '-')
      val timeLowAndMid = timeLow or UuidFormat.parseHexBytes(timeMidStart, namespace, 2, 16)
      val timeHighStart = UuidFormat.skipOptionalChar(namespace, timeMidStart + 4, '-')
      val mostSignificantBits = timeLowAndMid or UuidFormat.parseHexBytes(timeHighStart, namespace, 2, 0)
      val clockSeqStart = UuidFormat.skipOptionalChar(namespace, timeHighStart + 4, '-')
      val clockSeq = UuidFormat.parseHexBytes(clockSeqStart, namespace, 2, 48)
      val nodeStart = UuidFormat.skipOptionalChar(namespace, clockSeqStart + 4, '-')
      val leastSignificantBits = clockSeq or UuidFormat.parseHexBytes(nodeStart, namespace, 6, 0)
      val end = UuidFormat.skipOptionalChar(namespace, nodeStart + 12, '}')
      // Any text left after the node group and the optional closing brace is reported as a parse
      // error.
      if (end < namespace.length) {
        UuidFormat.throwParseError(end, "extra trailing characters " + namespace.substring(end), namespace)
      }

      val name = "$projectId.$videoId"

      val sha1 = Sha1Digest()
      val namespaceBytes = ByteArray(16)
      // Each Long is written big-endian: i = 0 shifts by 56 to take the top byte, and i = 7 shifts
      // by 0 to take the lowest.
      for (i in 0 until 8) {
        namespaceBytes[i] = (mostSignificantBits ushr (56 - i * 8)).toByte()
      }
      for (i in 0 until 8) {
        namespaceBytes[8 + i] = (leastSignificantBits ushr (56 - i * 8)).toByte()
      }
      Sha1Digest.update(sha1, namespaceBytes)
      Sha1Digest.update(sha1, name.encodeToByteArray())

      // Finish the digest: 0x80 marker, zero padding, then the message length in bits
      val markerIndex = sha1.bufferOffset
      val afterMarker = markerIndex + 1
      sha1.bufferOffset = afterMarker
      val buffer = sha1.buffer
      buffer[markerIndex] = 0x80.toByte()
      if (afterMarker >= 57) {
        buffer.fill(0, afterMarker, buffer.size)
        sha1.processBlock()
      }
      val paddingStart = sha1.bufferOffset
      if (paddingStart < 57) {
        buffer.fill(0, paddingStart, buffer.size)
      }
      // For 21 bytes this gives 168 bits, written as a high and a low 32-bit big-endian word.
      val bitCount = sha1.byteCount shl 3
      val block = sha1.blockView.array as ByteArray
      val highBits = (bitCount ushr 32).toInt()
      block[56] = (highBits ushr 24).toByte()
      block[57] = (highBits ushr 16 and 0xff).toByte()
      block[58] = (highBits ushr 8 and 0xff).toByte()
      block[59] = (highBits and 0xff).toByte()
      val lowBits = (bitCount and 0xffffffffL).toInt()
      block[60] = (lowBits ushr 24).toByte()
      block[61] = (lowBits ushr 16 and 0xff).toByte()
      block[62] = (lowBits ushr 8 and 0xff).toByte()
      block[63] = (lowBits and 0xff).toByte()
      sha1.processBlock()

      // Each of the five state words h0 to h4 becomes four big-endian bytes, giving 20 bytes in
      // all.
      val hash = ByteArray(20)
      val h0 = sha1.h0
      hash[0] = (h0 ushr 24).toByte()
      hash[1] = (h0 ushr 16 and 0xff).toByte()
      hash[2] = (h0 ushr 8 and 0xff).toByte()
      hash[3] = (h0 and 0xff).toByte()
      val h1 = sha1.h1
      hash[4] = (h1 ushr 24).toByte()
      hash[5] = (h1 ushr 16 and 0xff).toByte()
      hash[6] = (h1 ushr 8 and 0xff).toByte()
      hash[7] = (h1 and 0xff).toByte()
      val h2 = sha1.h2
      hash[8] = (h2 ushr 24).toByte()
      hash[9] = (h2 ushr 16 and 0xff).toByte()
      hash[10] = (h2 ushr 8 and 0xff).toByte()
      hash[11] = (h2 and 0xff).toByte()
      val h3 = sha1.h3
      hash[12] = (h3 ushr 24).toByte()
      hash[13] = (h3 ushr 16 and 0xff).toByte()
      hash[14] = (h3 ushr 8 and 0xff).toByte()
      hash[15] = (h3 and 0xff).toByte()
      val h4 = sha1.h4
      hash[16] = (h4 ushr 24).toByte()
      hash[17] = (h4 ushr 16 and 0xff).toByte()
      hash[18] = (h4 ushr 8 and 0xff).toByte()
      hash[19] = (h4 and 0xff).toByte()
      sha1.reset()

      // Version 5 and RFC 4122 variant bits
      hash[6] = (hash[6].toInt() and 0x0f or 0x50).toByte()
      hash[8] = (hash[8].toInt() and 0x3f or 0x80).toByte()

      // Only the first 16 of the 20 hash bytes are kept, and bytes 0 to 7 and 8 to 15 become the
      // two Longs.
      val uuidBytes = hash.copyOf(16)
      require(uuidBytes.size == 16) {
        "Input ByteArray should have size 16, but got array of ${uuidBytes.size} bytes."
      }
      return AdIdentifier(BigEndian.readLong(0, uuidBytes), BigEndian.readLong(8, uuidBytes))
    }

    /**
     * The lookup yields null when the query has no such parameter, which makes buildFromUrl fall
     * back.
     */
    fun buildSignatureFromUrl(mediaUrl: String): String? {
      return Url(mediaUrl).parameters["x_ark_signature"]
    }
  }
}
