package com.allenex.syrefen.ui.core.services

import android.util.AttributeSet
import android.view.View

/**
 * Hears every view the activity's inflater creates, with the attributes it was inflated from.
 */
interface ViewFactory {

    fun createView(view: View, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
}
