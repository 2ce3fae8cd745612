/*
 * Decrypts base64 text or raw bytes with the cipher named in CipherSettings, optionally salting
 * the key. decryptBase64 decodes the text, decrypt picks the key, and crypt runs the cipher and
 * trims its output.
 */
package com.syrefen

import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okio.ByteString.Companion.decodeBase64
import okio.ByteString.Companion.encode

fun crypt(bs: ByteArray, settings: CipherSettings, mode: Int): ByteArray = doCrypt(bs, settings, mode)

private fun doCrypt(bs: ByteArray, settings: CipherSettings, mode: Int): ByteArray {
  val secretKeySpec = SecretKeySpec(settings.secret, "AES")
  val cipher = Cipher.getInstance(settings.cipher)
  val iv = IvParameterSpec(settings.iv)
  cipher.init(mode, secretKeySpec, iv)

  // getOutputSize gives only an upper bound, and decryption strips padding, so the real length can
  // be shorter; the copy below trims the buffer to the bytes actually written.
  val output = ByteArray(cipher.getOutputSize(bs.size))
  var ctLength = cipher.update(bs, 0, bs.size, output, 0)
  ctLength += cipher.doFinal(output, ctLength)

  val result = ByteArray(ctLength)
  System.arraycopy(output, 0, result, 0, ctLength)
  return result
}

fun ByteArray.decrypt(settings: CipherSettings, salt: String?): String {
  // With a salt, the key becomes the secret XORed with the salt's SHA-256 digest, which is 32
  // bytes long.
  val target = if (salt != null) CipherSettings(settings.cipher, settings.secret.xor(salt.encode().sha256().toByteArray()), settings.iv) else settings
  val bytes = crypt(this, target, Cipher.DECRYPT_MODE)
  return String(bytes, StandardCharsets.UTF_8)
}

fun String.decryptBase64(settings: CipherSettings = CipherSettings.default, salt: String? = null): String {
  val bytes = decodeBase64()?.toByteArray()
              ?: throw IllegalArgumentException("Malformed base64 string: $this")
  return bytes.decrypt(settings, salt)
}

fun ByteArray.xor(other: ByteArray): ByteArray {
  val len = this.size
  val newLen = len
  val array = ByteArray(newLen)
  var i: Int
  i = 0
  while (i < len) {
    // other must be at least as long as the receiver, or indexing throws; any extra bytes of other
    // are ignored.
    array[i] = (this[i].toInt() xor other[i].toInt()).toByte()
    i++
  }
  return array
}
