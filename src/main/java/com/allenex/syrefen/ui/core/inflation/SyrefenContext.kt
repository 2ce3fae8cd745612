package com.allenex.syrefen.ui.core.inflation

import android.util.AttributeSet
import android.view.View

/**
 * The app's own listeners of the activity's inflater: each interceptor hears every created view,
 * in order.
 */
class SyrefenContext(private val interceptors: List<InflationInterceptor>) : OnViewCreatedListener {

    override fun onViewCreated(view: View, attrs: AttributeSet?) =
            interceptors.forEach { it.onViewCreated(view, attrs) }
}
