/*
 * Shows one zoomable image full screen, acting as the screen an ImagePresenter drives. The layout
 * is inflated under a photo theme, and the zoom view's load success and failure are passed back to
 * the presenter. One loading view shows both progress and errors, and tapping it retries. The
 * presenter is attached when the view appears and destroyed when it disappears. setImageUrl
 * installs Picasso-backed decoders and then starts decoding, so the presenter calls it only after
 * a prefetch succeeds.
 */
package com.allenex.syrefen.ui.photo

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Window
import android.widget.FrameLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.davemorrissey.labs.subscaleview.decoder.DecoderFactory
import com.davemorrissey.labs.subscaleview.decoder.ImageDecoder
import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder
import com.syrefen.picasso.ImageDownloader
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import com.allenex.syrefen.ui.photo.decoder.PicassoDecoder
import com.allenex.syrefen.ui.photo.decoder.PicassoRegionDecoder
import kotlinx.android.synthetic.main.image_viewer.view.*
import ru.community.kvalter2017.R

class ImageViewerLayout(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    ContextThemeWrapper(context, R.style.Theme_Syrefen_Photo),
    attrs,
    defStyleAttr
), ImageViewerScreen, ViewLifecycleListener, ScreenNamed {

    /**
     * Must be assigned before the view appears or any image or click callback fires, since all of
     * them dereference it.
     */
    lateinit var presenter: ImagePresenter
    /**
     * Must be assigned before setImageUrl, whose region decoder factory reads it.
     */
    lateinit var imageDownloader: ImageDownloader
    override var screenName: String = ""

    init {
        // inflate with the themed context, not the constructor argument
        inflate(getContext(), R.layout.image_viewer, this)
        imageViewerImageView.run {
            // A double tap zooms to 2x and moves the tapped point to the centre.
            setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
            setDoubleTapZoomScale(2f)
            setOnImageEventListener(object : SubsamplingScaleImageView.DefaultOnImageEventListener() {
                override fun onImageLoaded() {
                    super.onImageLoaded()
                    presenter.onImageLoaded()
                }

                override fun onImageLoadError(exception: Exception?) {
                    super.onImageLoadError(exception)
                    // Decode failures reach the presenter, which logs them and switches the
                    // loading view to its error state.
                    presenter.onError(exception!!)
                }
            })
        }

        // 8dp converted with the system display metrics and truncated, e.g. 24px at density 3.0.
        val px = TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics)
            .toInt()
        // Each toolbar layout pass sets the image's top and bottom padding to the toolbar's bottom
        // edge, so the image starts below the toolbar and stays vertically centred.
        imageViewerToolbar.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, _ ->
            imageViewerImageView.setPaddingRelative(px, bottom, px, bottom)
        }

        // Tapping the loading or error view restarts the download.
        imageViewerLoadingView.setOnClickListener { presenter.loadImage() }
    }

    override fun hideLoading() {
        // Invisible rather than gone, so the view keeps its place in the layout.
        imageViewerLoadingView.isInvisible = true
        imageViewerLoadingView.hideLoading()
    }

    override fun showLoading() {
        imageViewerLoadingView.isVisible = true
        imageViewerLoadingView.showLoading()
    }

    override fun hideError() {
        imageViewerLoadingView.isInvisible = true
        imageViewerLoadingView.hideError()
    }

    override fun showError() {
        imageViewerLoadingView.isVisible = true
        imageViewerLoadingView.showError()
    }

    override fun setImageUrl(imageUrl: String) {
        imageViewerImageView.run {
            // Both factories are installed before setImage, which starts decoding with them; each
            // make call builds a new decoder.
            setRegionDecoderFactory(object : DecoderFactory<ImageRegionDecoder> {
                override fun make(): ImageRegionDecoder {
                    return PicassoRegionDecoder(imageDownloader)
                }
            })

            setBitmapDecoderFactory(object : DecoderFactory<ImageDecoder> {
                override fun make(): ImageDecoder {
                    return PicassoDecoder(imageUrl)
                }
            })

            setImage(ImageSource.uri(imageUrl))
        }
    }

    fun setTitle(title: String) {
        imageViewerToolbar.setTitle(title)
    }

    override fun onViewAppeared() {
        // The presenter starts a download here unless an earlier one succeeded.
        presenter.attachView(this)

        val window: Window = NavigationHost.from(context).activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later, the view's on-screen area is excluded from system edge
            // gestures, so edge swipes pan the image instead of navigating.
            window.setSystemGestureExclusionRects(listOf(Rect().also { getGlobalVisibleRect(it) }))
        }

    }

    override fun onViewDisappeared() {
        // Cancels any download in progress; the exclusion is then cleared with an empty list.
        presenter.destroy()

        val window: Window = NavigationHost.from(context).activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setSystemGestureExclusionRects(listOf<Rect>())
        }
    }
}
