/*
 * Drives Flow navigation for one root view. bind looks up the menu, content and background
 * containers and builds a ViewTransitionManager, and it must run before dispatch or any result or
 * busy query, because those read the lateinit fields. Each traversal sets a busy flag and notifies
 * the registered TraversalListeners. It then either completes at once or runs an animated
 * Completable, and both success and failure finish the traversal. Permission results, activity
 * results and the back presses probed through isBusy are routed to the last child of the content
 * or menu container, which is the view on top.
 */
package com.allenex.syrefen.ui.common.dispatcher

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.navigation.TraversalListener
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.services.navigation.listeners.ViewLifecycleCallbacks
import com.allenex.syrefen.ui.BrandingBinder
import com.allenex.syrefen.ui.common.widget.ImageView
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.screens.ClearableKey
import com.allenex.syrefen.ui.screen.back.BackPressHandler
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultListener
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultReceiver
import flow.Direction
import flow.Flow
import flow.Traversal
import flow.TraversalCallback
import io.reactivex.functions.Consumer
import ru.community.kvalter2017.R

class Dispatcher : flow.Dispatcher, ActivityResultReceiver, ActivityResultListener {

    private lateinit var rootView: ViewGroup

    private lateinit var contentView: ViewGroup

    private lateinit var menuView: ViewGroup

    private lateinit var backgroundView: ImageView

    private lateinit var transitionManager: ViewTransitionManager

    /**
     * True from the start of dispatch until its completion lambda runs; isBusy reports it.
     */
    private var dispatching = false

    /**
     * A HashSet, so adding the same listener twice registers it once, and the order of
     * notifications is not defined.
     */
    private val listeners = hashSetOf<TraversalListener>()

    lateinit var brandingBinder: BrandingBinder

    /**
     * The root must contain views with the three container ids; every later call depends on the
     * fields set here.
     */
    fun bind(rootView: ViewGroup, viewListener: ViewLifecycleCallbacks) {
        this.rootView = rootView

        menuView = rootView.findViewById(R.id.root_menu_container)
        contentView = rootView.findViewById(R.id.root_content_container)
        backgroundView = rootView.findViewById(R.id.root_background)

        transitionManager = ViewTransitionManager(
                rootView.context, menuView, contentView, backgroundView, viewListener)
    }

    fun addListener(listener: TraversalListener) {
        listeners.add(listener)
    }

    override fun dispatch(traversal: Traversal, traversalCallback: TraversalCallback) {
        Logger.log(TAG, "Dispatch traversal ${traversal.direction}\n" +
                "\torigin = ${traversal.origin}\n" +
                "\tdestination = ${traversal.destination}")

        dispatching = true

        // Clears the busy flag first, then lets Flow proceed, then tells the listeners, so a
        // listener that calls isBusy(false) already sees false.
        val onTraversalComplete = {
            this.dispatching = false
            traversalCallback.onTraversalCompleted()

            listeners.forEach { it.onTraversalCompleted(traversal) }
        }

        listeners.forEach { it.onTraversalStarted(traversal) }

        val destinationKey: ViewKey = traversal.destination.top()
        // A traversal whose destination top equals the origin's top is treated as a no-op; with a
        // null origin the comparison is false, so such a traversal is always a real one.
        var fakeTransition = traversal.origin?.top<Any>() == destinationKey

        if (fakeTransition) {
            // A ClearableKey with a pending clear request still gets a real transition so
            // createView can drop and rebuild its view; e.g. the same key K on both sides with its
            // clear requested gives fakeTransition = false.
            fakeTransition = if (destinationKey is ClearableKey) !destinationKey.clearRequest().isRequested() else true
        }

        // Normal transition
        if (!fakeTransition) {
            // A REPLACE with no origin over containers that already hold views completes without a
            // transition, keeping the views already shown.
            if (traversal.direction == Direction.REPLACE && traversal.origin == null) {
                if (contentView.childCount != 0) {
                    onTraversalComplete()
                    return
                }
                if (menuView.childCount != 0) {
                    onTraversalComplete()
                    return
                }
            }

            // Success and error both end the traversal through the same lambda.
            transitionManager.createTransition(traversal)
                    .subscribe(onTraversalComplete, TraversalErrorHandler(onTraversalComplete))
        }

        // Same key on top, complete immediately
        else onTraversalComplete()
    }

    /**
     * Result of MenuKey.tryPopToMenu on the Flow of the root view's context, evaluated again on
     * every read.
     */
    private val isAtRootMenu: Boolean get() = MenuKey.tryPopToMenu(Flow.get(rootView.context))

    /**
     * With checkViews true, hasRootContent is evaluated first, and because of the ||, isAtRootMenu
     * runs only when that returns false; with checkViews false only the dispatching flag counts.
     */
    fun isBusy(checkViews: Boolean = true): Boolean {
        return dispatching || (checkViews && (hasRootContent || isAtRootMenu))
    }

    /**
     * Forwards a back press to the top view of the menu container when the history top is a
     * MenuKey, otherwise to the top view of the content container, and returns whether that view
     * handled it; false when the root has no children.
     */
    private val hasRootContent: Boolean
        get() {
            if (rootView.childCount == 0) {
                return false
            }
            val flow = Flow.get(rootView.context)
            return if (flow.history.top<Any>() is MenuKey) {
                handleBackPressed(menuView)
            } else {
                handleBackPressed(contentView)
            }
        }

    /**
     * Results go only to the content container's top view, never to the menu container.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (rootView.childCount != 0) {
            dispatchPermissionsResult(contentView, requestCode, permissions, grantResults)
        }
    }

    /**
     * Recurses once, from the content container to its last child, which receives the result if it
     * is an ActivityResultListener; an empty container or any other view drops it.
     */
    private fun dispatchPermissionsResult(view: View?, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (view == null) {
            return
        }

        when (view.id) {
            R.id.root_content_container -> {
                val viewGroup = view as? ViewGroup ?: return
                val topView = if (viewGroup.childCount == 0) null else viewGroup.getChildAt(viewGroup.childCount - 1)
                dispatchPermissionsResult(topView, requestCode, permissions, grantResults)
            }
            else -> {
                if (view is ActivityResultListener) {
                    view.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (rootView.childCount != 0) {
            dispatchActivityResult(contentView, requestCode, resultCode, data)
        }
    }

    /**
     * Same routing as dispatchPermissionsResult, but the top view must be an
     * ActivityResultReceiver.
     */
    private fun dispatchActivityResult(view: View?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (view == null) {
            return
        }

        when (view.id) {
            R.id.root_content_container -> {
                val viewGroup = view as? ViewGroup ?: return
                val topView = if (viewGroup.childCount == 0) null else viewGroup.getChildAt(viewGroup.childCount - 1)
                dispatchActivityResult(topView, requestCode, resultCode, data)
            }
            else -> {
                if (view is ActivityResultReceiver) {
                    view.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * Either container descends to its last child; that child returns its own onBackPressed result
     * if it is a BackPressHandler, and anything else yields false.
     */
    private fun handleBackPressed(view: View?): Boolean {
        if (view == null) {
            return false
        }
        when (view.id) {
            R.id.root_content_container, R.id.root_menu_container -> {
                val viewGroup = view as? ViewGroup ?: return false

                return handleBackPressed(
                        if (viewGroup.childCount == 0) {
                            null
                        } else {
                            viewGroup.getChildAt(viewGroup.childCount - 1)
                        }
                )
            }
            else -> {
                if (view is BackPressHandler) {
                    return view.onBackPressed()
                }
            }
        }
        return false
    }

    /**
     * Logs the failure and runs the same completion lambda, so Flow's callback and the listeners
     * still fire and the dispatching flag is cleared.
     */
    private class TraversalErrorHandler(private val onFailure: () -> Unit) : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            Logger.log("Dispatcher", "Unable to perform traversal", e)
            onFailure()
        }
    }

    companion object {

        private val TAG = "Dispatcher"
    }
}
