package com.allenex.syrefen.ui.core.inflation

import android.util.AttributeSet
import android.view.View
import com.allenex.syrefen.ui.core.services.ViewFactory

/**
 * Hands each created view to the screens' host, which answers the "syrefen.inflation-service"
 * with its [ViewFactory]; a view outside such a host is left as it is.
 */
class InflationInterceptor : OnViewCreatedListener {

    override fun onViewCreated(view: View, attrs: AttributeSet?) {
        (view.context.getSystemService("syrefen.inflation-service") as? ViewFactory)
                ?.createView(view, attrs, 0, 0)
    }
}
