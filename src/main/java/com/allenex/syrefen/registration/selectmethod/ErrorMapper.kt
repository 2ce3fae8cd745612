/*
 * Wraps a message string as an AuthError of UNKNOWN type, so the loaded user-not-found text can be
 * shown.
 */
package com.allenex.syrefen.registration.selectmethod

import com.allenex.syrefen.auth.service.AuthError
import com.allenex.syrefen.auth.service.AuthError.Type
import io.reactivex.functions.Function

internal class ErrorMapper : Function<String, AuthError> {

    override fun apply(data: String): AuthError = AuthError.MessageError(Type.UNKNOWN, data)

}
