package com.syrefen.picasso

import android.graphics.Bitmap
import androidx.collection.LruCache
import com.squareup.picasso.Cache

/**
 * Picasso memory cache that additionally keeps bitmaps with required keys in a small separate LRU cache.
 */
internal class BitmapCache(origin: Cache) : Cache by origin, ClearableCache {

    private val delegate = origin
    private val memoryCache =
        LruCache<String, Bitmap>(6)

    private fun loadFromMemory(key: String): Bitmap? {
        val requiredKey = extractRequiredKey(key)
        return if (requiredKey != null) {
            memoryCache.get(requiredKey)
        } else {
            null
        }
    }

    /**
     * Returns the whole key, not a segment, when one of its lines is exactly "required" (Picasso
     * puts each transformation key on its own line after the URI); keys without a newline give null.
     */
    private fun extractRequiredKey(key: String): String? {
        return if (key.contains("\n")) {
            val firstNonEmpty =
                key.split("\n")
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
    override fun clear() {
        memoryCache.evictAll()
    }

    /**
     * The delegate is checked first; the extra cache only serves keys it no longer holds.
     */
    override fun get(key: String): Bitmap? {
        return delegate.get(key) ?: loadFromMemory(key)
    }

    private fun storeInMemory(key: String, bitmap: Bitmap) {
        val requiredKey = extractRequiredKey(key)
        if (requiredKey != null) {
            memoryCache.put(requiredKey, bitmap)
        }
    }

    override fun set(key: String, bitmap: Bitmap) {
        storeInMemory(key, bitmap)
        delegate.set(key, bitmap)
    }
}
