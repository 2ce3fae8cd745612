/*
 * Builds a v2 header carrying the attendee name, the timestamp and a truncated HMAC-SHA256
 * signature over the timestamp followed by the nonce.
 */
package com.syrefen

import java.util.Locale
import okio.ByteString.Companion.encode

fun buildHeader(nonce: Long, timestamp: Long, attendeeName: String): String {
  val data = "${timestamp}${nonce}"
  val signature = sign(data)

  return "v2,$attendeeName,$timestamp,$signature"
}

fun sign(string: String): String {
  val sessionKey = "YOUR_HMAC_SECRET".encode()
  val bytes = string.encode().hmacSha256(sessionKey).base64()

  // Keeps the first 20 of the 44 base64 characters, uppercased.
  return bytes.take(20).uppercase(Locale.US)
}
