/*
 * Drives an ImageViewerScreen. Attaching a view starts a model download unless one already
 * succeeded, and success hands the URL to the view to decode. Failures are logged and show the
 * error state, and destroy cancels all work in the scope.
 */
package com.allenex.syrefen.ui.photo

import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.ui.presenter.PresenterScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class ImageViewerPresenter(private val model: ImageModel) : ImagePresenter {
    private val scope = PresenterScope()

    private var view: ImageViewerScreen? = null
    private var job: Job? = null
    /**
     * Set only after a successful fetch, so a view attached again skips downloading.
     */
    private var imageLoaded = false

    override fun onImageLoaded() {
        view?.run {
            hideError()
            hideLoading()
        }
    }

    override fun loadImage() {
        view?.run {
            hideError()
            showLoading()

            scope.launch {
                // Cancels the previous download, so only the latest retry can update the view.
                job?.cancel()
                job = launch {
                    try {
                        model.fetchImage()
                        imageLoaded = true
                        // Called on the view captured when loadImage ran.
                        setImageUrl(model.getImageUrl())
                    } catch (exc: CancellationException) {
                        throw exc
                    } catch (throwable: Throwable) {
                        onError(throwable)
                    }
                }
            }
        }
    }

    override fun attachView(imageViewerScreen: ImageViewerScreen) {
        view = imageViewerScreen
        if (!imageLoaded) {
            loadImage()
        }
    }

    override fun destroy() {
        job?.cancel()
        scope.coroutineContext.cancel()
    }

    override fun onError(throwable: Throwable) {
        Logger.error("ImageViewer", "Unable to load photo", throwable)

        view?.run {
            hideLoading()
            showError()
        }
    }

}
