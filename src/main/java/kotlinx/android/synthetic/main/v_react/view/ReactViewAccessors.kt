// The view accessors the retired kotlin-android-extensions plugin generated for layout v_react.
package kotlinx.android.synthetic.main.v_react.view

import android.view.View
import com.allenex.syrefen.react.R
import com.allenex.syrefen.ui.common.view.LoadingView
import com.allenex.syrefen.ui.common.widget.Toolbar
import com.facebook.react.ReactRootView

val View.reactView: ReactRootView get() = findViewById(R.id.reactView)

val View.reactLoadingView: LoadingView get() = findViewById(R.id.reactLoadingView)

val View.reactToolbar: Toolbar get() = findViewById(R.id.reactToolbar)
