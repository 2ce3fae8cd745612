package com.syrefen.picasso

import android.graphics.Bitmap
import com.squareup.picasso.d
import f.e.e_2

/**
 * Picasso memory cache that additionally keeps bitmaps with required keys in a small separate LRU cache.
 */
internal class BitmapCache(origin: d) : d by origin, ClearableCache {

    private val delegate = origin
    private val memoryCache =
        e_2<String, Bitmap>(6)

    private fun loadFromMemory(key: String): Bitmap? {
        val requiredKey = extractRequiredKey(key)
        return if (requiredKey != null) {
            memoryCache.b(requiredKey)
        } else {
            null
        }
    }

    /**
     * Returns the whole key, not a segment, when its first part is exactly "required"; keys
     * without a newline give null.
     */
    private fun extractRequiredKey(key: String): String? {
        return if (key.contains("\n")) {
            val firstNonEmpty =
                key.split("\\n")
                    .take(1)
                    .firstOrNull { it == "required" }
            if (firstNonEmpty != null) {
                key
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Clears only the extra cache; the delegate keeps its entries.
     */
    override fun b() {
        memoryCache.a()
    }

    /**
     * The delegate is checked first; the extra cache only serves keys it no longer holds.
     */
    override fun a(key: String): Bitmap? {
        return delegate.a(key) ?: loadFromMemory(key)
    }

    private fun storeInMemory(key: String, bitmap: Bitmap) {
        val requiredKey = extractRequiredKey(key)
        if (requiredKey != null) {
            memoryCache.a(requiredKey, bitmap)
        }
    }

    override fun a(key: String, bitmap: Bitmap) {
        storeInMemory(key, bitmap)
        delegate.a(key, bitmap)
    }
}
