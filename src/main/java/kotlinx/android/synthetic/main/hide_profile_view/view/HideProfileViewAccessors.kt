// The view accessors the retired kotlin-android-extensions plugin generated for layout hide_profile_view.
package kotlinx.android.synthetic.main.hide_profile_view.view

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.allenex.syrefen.profile.R

/**
 * As with the other accessors, each read looks the id up under the receiver, for layout
 * hide_profile_view.
 */
val View.hideProfileButtonCancel: Button get() = findViewById(R.id.hideProfileButtonCancel)

val View.hideProfileButtonHide: Button get() = findViewById(R.id.hideProfileButtonHide)

/**
 * ContentLoadingProgressBar delays its showing and keeps itself shown for a minimum time once
 * visible.
 */
val View.hideProfileLoading: ContentLoadingProgressBar get() = findViewById(R.id.hideProfileLoading)

val View.hideProfileLoadingContainer: FrameLayout get() = findViewById(R.id.hideProfileLoadingContainer)
