/*
 * An authentication failure tagged with a Type, carrying either message text, an integer code id,
 * or a Long until value.
 */
package com.allenex.syrefen.auth.service

sealed class AuthError(val type: Type) {

    enum class Type { DECLINED, MODERATION, UNKNOWN }

    class MessageError(
        type: Type,
        val message: CharSequence
    ) : AuthError(type)

    class CodeError(
        type: Type,
        val codeStringId: Int
    ) : AuthError(type)

    class TimedError(type: Type, val until: Long) : AuthError(type)
}
