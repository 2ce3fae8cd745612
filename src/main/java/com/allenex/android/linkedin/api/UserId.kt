package com.allenex.android.linkedin.api

/**
 * Gson fills this from the /me?fields=id reply.
 */
data class UserId(val id: String?)
