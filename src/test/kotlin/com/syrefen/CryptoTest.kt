/*
 * Checks the crypto helpers. crypt and decryptBase64 must round-trip, with or without a salt.
 * decryptBase64 must reject bad Base64. buildHeader must sign the timestamp and the nonce with
 * HMAC-SHA256.
 */
package com.syrefen

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okio.ByteString.Companion.encode
import okio.ByteString.Companion.toByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class CryptoTest {

    /**
     * Encrypts with crypt and Base64-encodes the result through okio, which is the form
     * decryptBase64 takes as input.
     */
    private fun encryptBase64(text: String, settings: CipherSettings) =
        crypt(text.toByteArray(), settings, Cipher.ENCRYPT_MODE).toByteString().base64()

    @Test
    fun cipherDecryptsWhatItEncrypted() {
        val hidden = encryptBase64("api key", CipherSettings.default)
        assertEquals("api key", hidden.decryptBase64())
    }

    @Test
    fun saltChangesTheKey() {
        val d = CipherSettings.default
        // The salted key is the default secret XORed with the SHA-256 of the salt, so
        // decryptBase64(salt = "salt") has to derive this same key to get "value" back.
        val salted = CipherSettings(d.cipher, d.secret.xor("salt".encode().sha256().toByteArray()), d.iv)
        assertEquals("value", encryptBase64("value", salted).decryptBase64(salt = "salt"))
    }

    @Test(expected = IllegalArgumentException::class)
    fun malformedBase64IsRejected() {
        "not base64 !".decryptBase64()
    }

    @Test
    fun headerCarriesTheSignatureOfTimestampAndNonce() {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("YOUR_HMAC_SECRET".toByteArray(), "HmacSHA256")) }
        // The MAC covers the timestamp followed by the nonce, "1700000000" then "42". The header
        // keeps the first 20 Base64 characters, upper-cased, after "v2", the name and the
        // timestamp.
        val expected = mac.doFinal("170000000042".toByteArray()).toByteString().base64().take(20).uppercase()
        assertEquals("v2,Ann,1700000000,$expected", buildHeader(42, 1700000000, "Ann"))
    }
}
