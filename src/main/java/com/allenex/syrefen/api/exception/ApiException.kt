package com.allenex.syrefen.api.exception

import okhttp3.ResponseBody

/**
 * The server answered with an error status. The body, when there is one, holds the server's
 * error list (see [toMeetingsException]).
 */
open class ApiException(
    val code: Int,
    val errorMessage: String?,
    val body: ResponseBody? = null
) : Exception("HTTP $code ${errorMessage.orEmpty()}".trim())
