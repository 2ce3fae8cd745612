package com.allenex.syrefen.auth.service

/**
 * A sign-in failure the screens can show: the error tells which message applies.
 */
class AuthException(val error: AuthError) : Exception(error.type.name)
