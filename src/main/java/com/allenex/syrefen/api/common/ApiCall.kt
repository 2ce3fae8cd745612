package com.allenex.syrefen.api.common

import com.allenex.syrefen.api.exception.toApiError

/**
 * Runs suspending API requests; HTTP failures come out as ApiException and connection failures as
 * NetworkException.
 */
suspend fun <T> apiCall(block: suspend () -> T): T =
    try {
        block()
    } catch (e: Exception) {
        throw e.toApiError()
    }
