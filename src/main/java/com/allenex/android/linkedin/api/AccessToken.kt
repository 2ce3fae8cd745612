/*
 * Gson maps the token endpoint's JSON reply onto the token value and its lifetime.
 */
package com.allenex.android.linkedin.api

import com.google.gson.annotations.SerializedName

data class AccessToken(
        @SerializedName("access_token") val value: String?,
        @SerializedName("expires_in") private val expiresIn: Long)
