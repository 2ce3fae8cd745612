package com.allenex.syrefen.api.exception

/**
 * One entry of the error list the meetings API sends in an error body.
 */
class Error(
    val id: MeetingsException.Id? = null,
    val details: String? = null,
    val description: String? = null
)
