/*
 * Presenter contract for the image viewer: loading, view lifecycle and decoder results.
 */
package com.allenex.syrefen.ui.photo

interface ImagePresenter {
    fun loadImage()

    fun attachView(imageViewerScreen: ImageViewerScreen)

    fun destroy()

    fun onError(throwable: Throwable)

    fun onImageLoaded()
}
