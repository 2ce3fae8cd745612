/*
 * Operations the presenter calls to show the image, progress and errors.
 */
package com.allenex.syrefen.ui.photo

interface ImageViewerScreen {
    fun setImageUrl(imageUrl: String)

    fun showError()

    fun hideError()

    fun showLoading()

    fun hideLoading()
}
