/*
 * Translates navigation view callbacks into AndroidX lifecycle events for views that are
 * LifecycleOwners backed by a LifecycleRegistry. created maps to ON_CREATE, added to ON_START,
 * appeared to ON_RESUME, disappeared to ON_PAUSE, removed to ON_STOP and destroyed to ON_DESTROY.
 * Views that implement ViewLifecycleListener also get direct callbacks, and ScreenNamed views are
 * reported to analytics each time they appear.
 */
package com.allenex.syrefen.ui.common.dispatcher

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.navigation.listeners.ViewLifecycleCallbacks
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.ViewLifecycleListener

open class ViewEventListener(private val analytics: Analytics) :
        ViewLifecycleCallbacks {

    override fun onViewDisappeared(view: View) {
        Logger.log("Flow", "onViewDisappeared: $view")

        // The lifecycle moves to paused before the view's own onViewDisappeared runs.
        dispatchLifecycleEvent(view, Lifecycle.Event.ON_PAUSE)
        if (view is ViewLifecycleListener) {
            view.onViewDisappeared()
        }
    }

    override fun onViewWillDisappear(view: View) {
        Logger.log("Flow", "onViewWillDisappear: $view")

        // No lifecycle event is sent here; only ViewLifecycleListener views learn of it.
        if (view is ViewLifecycleListener) {
            view.onViewWillDisappear()
        }
    }

    override fun onViewRemoved(view: View) {
        Logger.log("Flow", "onViewRemoved: $view")

        dispatchLifecycleEvent(view, Lifecycle.Event.ON_STOP)
    }

    override fun onViewAdded(view: View) {
        Logger.log("Flow", "onViewAdded: $view")

        dispatchLifecycleEvent(view, Lifecycle.Event.ON_START)
    }

    override fun onViewAppeared(view: View) {
        Logger.log("Flow", "onViewAppeared: $view")

        dispatchLifecycleEvent(view, Lifecycle.Event.ON_RESUME)
        if (view is ViewLifecycleListener) {
            view.onViewAppeared()
        }

        // Tracked after the resume event and the view's own callback, once per appearance.
        if (view is ScreenNamed) {
            analytics.trackScreen(view.screenName)
        }
    }

    override fun onViewCreated(view: View) {
        Logger.log("Flow", "onViewCreated: $view")

        dispatchLifecycleEvent(view, Lifecycle.Event.ON_CREATE)
    }

    override fun onViewDestroyed(view: View) {
        Logger.log("Flow", "onViewDestroyed: $view")

        dispatchLifecycleEvent(view, Lifecycle.Event.ON_DESTROY)
        if (view is ViewLifecycleListener) {
            view.onViewDestroyed()
        }
    }

    /**
     * Views that are not LifecycleOwners, or whose lifecycle is not a LifecycleRegistry, are
     * skipped silently.
     */
    private fun dispatchLifecycleEvent(view: View, event: Lifecycle.Event) {
        if (view is LifecycleOwner) {
            val lifecycle = view.lifecycle
            if (lifecycle is LifecycleRegistry)
                lifecycle.handleLifecycleEvent(event)
        }
    }
}
