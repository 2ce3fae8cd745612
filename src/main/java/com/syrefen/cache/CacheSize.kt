package com.syrefen.cache

import android.os.StatFs

import java.io.File

/**
 * Fallbacks for getDefaultCacheSize. The result never falls below the minimum or rises above the
 * maximum.
 */
private const val DEFAULT_MIN_SIZE = 10L * 1024L * 1024L // 10MB
private const val DEFAULT_MAX_SIZE = 200L * 1024L * 1024L // 200MB

// 2% of the storage holding the file, bounded by minSize and maxSize
fun File.getDefaultCacheSize(minSize: Long = DEFAULT_MIN_SIZE, maxSize: Long = DEFAULT_MAX_SIZE): Long =
    try {
        StatFs(absolutePath).run {
            // Dividing by 50 gives 2%. For example, 64 GB of storage gives about 1.28 GB, which is
            // then clamped to 200 MB.
            blockCountLong * blockSizeLong / 50
        }
    }
    catch (ex: IllegalArgumentException) {
        // StatFs throws this for a path it cannot stat, so the minimum size is used instead.
        minSize
    }
    .let { Math.max(Math.min(it, maxSize), minSize) }
