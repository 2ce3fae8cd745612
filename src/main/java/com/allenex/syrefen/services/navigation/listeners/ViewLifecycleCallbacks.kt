package com.allenex.syrefen.services.navigation.listeners

import android.view.View

/**
 * The steps a screen view goes through while the dispatcher shows and hides it.
 */
interface ViewLifecycleCallbacks {

    fun onViewCreated(view: View)

    fun onViewAdded(view: View)

    fun onViewAppeared(view: View)

    fun onViewWillDisappear(view: View)

    fun onViewDisappeared(view: View)

    fun onViewRemoved(view: View)

    fun onViewDestroyed(view: View)
}
