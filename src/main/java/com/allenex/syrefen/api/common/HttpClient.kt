package com.allenex.syrefen.api.common

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The one OkHttp client all Retrofit services share: the header interceptor first, then logging
 * of each request line through the given logger.
 */
object HttpClient {

    private const val TIMEOUT_SECONDS = 30L

    fun create(headers: Interceptor, logger: (String) -> Unit, cache: Cache?): OkHttpClient =
        OkHttpClient.Builder()
            .cache(cache)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(headers)
            .addInterceptor(Interceptor { chain ->
                val request = chain.request()
                logger("--> ${request.method} ${request.url}")
                val started = System.nanoTime()
                chain.proceed(request).also {
                    val took = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - started)
                    logger("<-- ${it.code} ${request.url} (${took}ms)")
                }
            })
            .build()
}
