/*
 * Bundles what one screen change needs: the Flow traversal, the menu and content containers, and
 * the listeners for state changes, view lifecycle steps and view creation.
 */
package com.allenex.syrefen.services.navigation

import android.view.ViewGroup
import com.allenex.syrefen.services.navigation.listeners.ViewLifecycleCallbacks
import com.allenex.syrefen.services.navigation.listeners.ViewStateListener
import com.allenex.syrefen.services.navigation.listeners.ViewTransitionListener
import flow.Traversal

class TransitionParams(
        val traversal: Traversal,
        val menuView: ViewGroup,
        val contentView: ViewGroup,
        val stateListener: ViewStateListener,
        val lifecycleCallbacks: ViewLifecycleCallbacks,
        val transitionListener: ViewTransitionListener
)
