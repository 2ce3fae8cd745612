package com.allenex.syrefen.web

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.common.widget.Toolbar

/**
 * The web screen's toolbar: a title and a start button (menu or back) that a modal page's back
 * presses also reach.
 */
class WebToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Toolbar(context, attrs) {

    private var startButtonListener: (() -> Unit)? = null
    private var startButtonVisible = false
    private var startButtonEnabled = false

    fun setPresenter(presenter: NavigationPresenter) {
        setNavigationPresenter(presenter)
    }

    fun setStartButtonVisible(visible: Boolean) {
        startButtonVisible = visible
        if (!visible) navigationIcon = null
    }

    fun setStartButtonEnabled(enabled: Boolean) {
        startButtonEnabled = enabled
    }

    fun setStartButtonImage(image: Int) {
        navigationIcon = AppCompatResources.getDrawable(context, image)
    }

    fun setStartButtonClickListener(listener: () -> Unit) {
        startButtonListener = listener
        setNavigationOnClickListener { if (startButtonEnabled) listener() }
    }

    /**
     * Back does what the start button does, while it is shown and enabled.
     */
    fun handleBackPress() {
        if (startButtonVisible && startButtonEnabled) startButtonListener?.invoke()
    }
}
