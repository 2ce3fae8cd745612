package com.allenex.syrefen.ui.core.inflation

import android.util.AttributeSet
import android.view.View

/**
 * Told about each view the inflater of an [InflationContextWrapper] creates, with the attributes
 * it was inflated from.
 */
interface OnViewCreatedListener {

    fun onViewCreated(view: View, attrs: AttributeSet?)
}
