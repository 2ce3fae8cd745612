/*
 * Performs the view work for each traversal. It switches the visibility of the menu and content
 * containers, fades the background, and picks one of three transition types, whose animate
 * Completable carries out the rest. Views are cached per ViewKey, and createView reuses them.
 * onStateChanged destroys and forgets every cached view whose key no longer appears in the
 * destination history, searching nested KeyWrapper histories too.
 */
package com.allenex.syrefen.ui.common.dispatcher

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.allenex.syrefen.services.navigation.TransitionParams
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.services.navigation.listeners.ViewLifecycleCallbacks
import com.allenex.syrefen.services.navigation.listeners.ViewStateListener
import com.allenex.syrefen.services.navigation.listeners.ViewTransitionListener
import com.allenex.syrefen.ui.common.utils.fadeIn
import com.allenex.syrefen.ui.common.utils.fadeOut
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.screens.ClearableKey
import com.allenex.syrefen.ui.screen.KeyWrapper
import com.allenex.syrefen.ui.screen.ViewAnnotation
import flow.History
import flow.Traversal
import io.reactivex.Completable
import ru.community.kvalter2017.R

internal class ViewTransitionManager(
        private val context: Context,
        private val menuView: ViewGroup,
        private val contentView: ViewGroup,
        private val backgroundView: ImageView,
        private val viewListener: ViewLifecycleCallbacks) :
        ViewStateListener, ViewTransitionListener {

    /**
     * Keeps views across traversals so that returning to a key reuses its view; keys annotated
     * with ViewAnnotation are never stored.
     */
    private val screenViews = mutableMapOf<ViewKey, View>()

    override fun onStateChanged(traversal: Traversal) {
        val each = screenViews.entries.iterator()

        while (each.hasNext()) {
            val entry = each.next()

            // A key survives if it is in the destination history or inside a KeyWrapper's history
            // there; e.g. destination [A, W(B)] keeps A and B and destroys a cached C.
            if (!containsKey(traversal.destination, entry.key)) {
                val view = entry.value
                if (view != null) viewListener.onViewDestroyed(view)

                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the map.
                each.remove()
            }
        }
    }

    private fun isToMenu(traversal: Traversal) = traversal.destination.topKey() is MenuKey

    /**
     * The destination only has to contain a MenuKey somewhere, not on top.
     */
    private fun isFromMenu(traversal: Traversal) =
            traversal.origin.topKey() is MenuKey &&
                    traversal.destination.any { it is MenuKey }

    fun createTransition(traversal: Traversal): Completable {
        // A null origin counts as having no menu key, so a traversal with no origin to a history
        // containing a MenuKey takes the keysAdded branch.
        val keysCleared = traversal.origin.hasMenuKey() && !traversal.destination.hasMenuKey()
        val keysAdded = !traversal.origin.hasMenuKey() && traversal.destination.hasMenuKey()

        when {
            keysCleared -> {
                contentView.removeAllViews()
                // Always takes index 0, so the menu's children keep their order when moved; e.g.
                // going from origin [Menu, A] to destination [B] empties content, moves the menu's
                // views into it and hides the menu.
                while (menuView.childCount > 0) {
                    val childView = menuView.getChildAt(0)
                    menuView.removeView(childView)
                    contentView.addView(childView)
                }
                menuView.visibility = View.GONE
            }
            keysAdded -> {
                menuView.visibility = View.VISIBLE
            }
        }

        // The background shows only when the destination's top key reports isTopLevel.
        if (traversal.destination.isMenuTop()) backgroundView.fadeIn()
        else backgroundView.fadeOut()

        val transitionParams = TransitionParams(
                traversal,
                menuView,
                contentView,
                this,
                viewListener,
                this
        )

        // isToMenu is tested first, so a traversal from menu to menu uses ToMenuTransition.
        val transition = when {
            isToMenu(traversal) -> ToMenuTransition(context)
            isFromMenu(traversal) -> FromMenuTransition(context)
            else -> ContentTransition(context)
        }

        return transition.animate(transitionParams)
    }

    override fun createView(context: Context, traversal: Traversal, key: ViewKey): View {
        var view = screenViews[key]

        // A pending clear request destroys the cached view and resets the request, so the key gets
        // a fresh view once per request.
        if (key is ClearableKey && key.clearRequest().isRequested()) {
            screenViews.remove(key)
            if (view != null) viewListener.onViewDestroyed(view)
            view = null
            key.clearRequest().reset()
        }

        if (view == null) {
            val viewContext = traversal.createContext(key, context)
            view = key.createView(viewContext)

            // Tags the view with its key under flow_tag, so the key can be read back from the
            // view.
            view.setTag(R.id.flow_tag, key)

            // Saved state is restored before onViewCreated is reported.
            traversal.getState(key).restore(view)
            viewListener.onViewCreated(view)

            // Views of annotated keys are not cached
            val hasViewAnnotation = key.javaClass.getAnnotation(ViewAnnotation::class.java) != null
            if (!hasViewAnnotation) screenViews.put(key, view)
        }

        return view
    }

    private fun History?.isMenuTop(): Boolean {
        if (this == null) return false
        val topKey = top<ViewKey>()
        return topKey?.isTopLevel() ?: false
    }

    /**
     * Null for a null or empty history, so isToMenu and isFromMenu are false there.
     */
    private fun History?.topKey(): Any? =
            if (this != null && size() > 0) top<Any>() else null

    private fun containsKey(iterable: Iterable<*>, value: Any?): Boolean =
            iterable.any { it == value || (it is KeyWrapper && containsKey(it.getHistory(), value)) }

    private fun History?.hasMenuKey(): Boolean =
            this?.any { it is MenuKey } ?: false
}
