package com.allenex.syrefen.api.exception

/**
 * The server refused the credentials (HTTP 401); [cause] is the original failure.
 */
class UnauthorizedException(message: String, cause: Throwable) : Exception(message, cause)
