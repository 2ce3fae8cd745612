/*
 * Holds one image URL and prefetches it on the IO dispatcher.
 */
package com.allenex.syrefen.ui.photo

import com.syrefen.picasso.ImageDownloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageViewerModel(
    private val imageUrl: String,
    private val downloader: ImageDownloader
) : ImageModel {

    override fun getImageUrl(): String = imageUrl

    /**
     * Suspends the caller without blocking it while the downloader fetches the URL.
     */
    override suspend fun fetchImage() = withContext(Dispatchers.IO) {
        downloader.prefetch(imageUrl)
    }
}
