/*
 * Gives any View typed properties for the image_viewer layout's views. Each read calls
 * findViewById under the receiver, so the layout must hold views of these types under these ids.
 */
package kotlinx.android.synthetic.main.image_viewer.view

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.allenex.syrefen.ui.common.view.LoadingView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import ru.community.kvalter2017.R

// The view accessors the retired kotlin-android-extensions plugin generated for layout/image_viewer.

val View.imageViewerImageView: SubsamplingScaleImageView
    get() = findViewById(R.id.imageViewerImageView)

val View.imageViewerLoadingView: LoadingView
    get() = findViewById(R.id.imageViewerLoadingView)

/**
 * The appcompat Toolbar, not the app's own Toolbar widget used by v_react.
 */
val View.imageViewerToolbar: Toolbar
    get() = findViewById(R.id.imageViewerToolbar)
