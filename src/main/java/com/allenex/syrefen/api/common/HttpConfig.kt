package com.allenex.syrefen.api.common

import okhttp3.Cache
import java.io.File

/**
 * HTTP cache of the API client, kept in an "http" folder under the given directory. No directory
 * means no cache.
 */
object HttpConfig {

    private const val CACHE_SIZE = 10L * 1024 * 1024

    fun create(directory: File?): Cache? = directory?.let { Cache(File(it, "http"), CACHE_SIZE) }
}
