package com.allenex.syrefen.api.common

import com.allenex.syrefen.api.mobile.ClientConfig
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor

/**
 * Adds the session headers of [ClientConfig] (read on every request, so later changes apply) and
 * sends content-file requests to the folder named in their X-Base-URL header.
 */
object HttpHeaders {

    const val BASE_URL = "X-Base-URL"
    const val AUTHORIZATION = "Authorization"
    const val USER_ID = "X-User-Id"
    const val LANGUAGE = "Accept-Language"

    fun create(config: ClientConfig): Interceptor = Interceptor { chain ->
        val request = chain.request()
        val builder = request.newBuilder()

        // A header the call sets itself is kept as it is.
        config.token?.let { if (request.header(AUTHORIZATION) == null) builder.header(AUTHORIZATION, it) }
        config.userId?.let { if (request.header(USER_ID) == null) builder.header(USER_ID, it.toString()) }
        config.locale?.let { if (request.header(LANGUAGE) == null) builder.header(LANGUAGE, it) }

        // The request path is relative to the configured base URL; the same relative path is
        // resolved against the content folder instead, e.g. "Tags.json" under
        // "https://files.example/events/42/en/".
        request.header(BASE_URL)?.let { baseUrl ->
            val folder = if (baseUrl.endsWith('/')) baseUrl else "$baseUrl/"
            val relative = request.url.encodedPath.removePrefix(config.baseUrl.toHttpUrl().encodedPath)
            val url = folder.toHttpUrl().newBuilder(relative)!!
                .encodedQuery(request.url.encodedQuery)
                .build()
            builder.removeHeader(BASE_URL).url(url)
        }

        chain.proceed(builder.build())
    }

}
