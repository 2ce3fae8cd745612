package com.allenex.syrefen.api.exception

import java.io.IOException

/**
 * The server could not be reached or the connection broke.
 */
class NetworkException(cause: Throwable) : IOException(cause.message, cause)
