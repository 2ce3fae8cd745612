/*
 * Holds a transformation name, key and IV for crypt; default uses AES/CBC with PKCS5 padding and
 * UTF-8 key and IV bytes.
 */
package com.syrefen

import java.nio.charset.StandardCharsets

class CipherSettings(val cipher: String, val secret: ByteArray, val iv: ByteArray) {
  companion object {
    val default = CipherSettings(
      "AES/CBC/PKCS5Padding",
      "YOUR_AES_KEY_32_BYTES_PLACEHOLDR".toByteArray(StandardCharsets.UTF_8),
      "YOUR_IV_16_BYTES".toByteArray(StandardCharsets.UTF_8))
  }
}
