package com.allenex.syrefen.api.exception

/**
 * The server refused the credentials (HTTP 401), or no signed-in profile was found; [cause] is the
 * original failure, if any.
 */
class UnauthorizedException(message: String, cause: Throwable? = null) : Exception(message, cause)
