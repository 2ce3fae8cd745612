package kotlinx.android.synthetic.main.v_map_location.view

import android.view.View
import androidx.appcompat.widget.Toolbar
import ru.community.kvalter2017.R

// The view accessors the retired kotlin-android-extensions plugin generated for layout/v_map_location.

val View.locationMapToolbar: Toolbar
    get() = findViewById(R.id.locationMapToolbar)
