package com.allenex.syrefen

import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Request signatures of the mobile API: HMAC-SHA256 of the request data under the given key,
 * sent as hex (event search) or Base64 (PIN sign-in).
 */
object Signer {

    private const val ALGORITHM = "HmacSHA256"

    fun sign(data: String, key: String): ByteArray =
        Mac.getInstance(ALGORITHM).run {
            init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), ALGORITHM))
            doFinal(data.toByteArray(Charsets.UTF_8))
        }
}

fun sign(data: String, key: String): ByteArray = Signer.sign(data, key)

fun ByteArray.toHex(): String = joinToString("") { String.format("%02x", it) }

fun ByteArray.encodeSignature(): String = Base64.encodeToString(this, Base64.NO_WRAP)
