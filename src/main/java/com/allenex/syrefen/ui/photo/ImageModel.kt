/*
 * Supplies one image URL and a suspending prefetch of that image.
 */
package com.allenex.syrefen.ui.photo

interface ImageModel {
    fun getImageUrl(): String

    suspend fun fetchImage()
}
