/*
 * Navigation key for the menu screen that may hold one Parcelable: the key of the screen the menu
 * was reset from. createView hands that value to FlowMenuNavigator. Only this value is parcelled,
 * and the companion helpers collapse a Flow stack into a single menu key.
 */
package com.allenex.syrefen.ui.menu

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.screen.KeyWrapper
import com.allenex.syrefen.ui.screen.ViewAnnotation
import flow.Direction
import flow.Flow
import flow.History
import org.koin.core.KoinComponent

@ViewAnnotation
data class MenuKey(
        private val history: Parcelable? = null
) : ViewKey, Parcelable, KeyWrapper, KoinComponent {

    override fun createView(context: Context): View {
        return MenuView(context).apply {
            presenter = MenuPresenter(MenuModel(context), FlowMenuNavigator(context, history))
        }
    }

    // The menu shows on the event's menu background (the branding behind top-level screens).
    override fun isTopLevel(): Boolean = true

    override fun getHistory(): List<Any> {
        // Returns the stored value as a one-element list, or an empty list when there is none.
        return history?.run(::listOf) ?: emptyList()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(history, flags)
    }

    companion object Companion {

        @JvmField val CREATOR: Parcelable.Creator<MenuKey> = MenuKeyCreator()

        /**
         * Resets only when the stack holds exactly two keys with a menu below the top. For
         * example, [MenuKey, X] becomes MenuKey(X) and returns true; three keys or a non-menu
         * bottom return false and leave the history untouched.
         */
        fun tryPopToMenu(currentFlow: Flow): Boolean {
            val history = currentFlow.history
            val shouldPop = history.size() == 2 && history.peek<Any>(1) is MenuKey

            if (shouldPop) {
                resetToMenu(currentFlow)
            }

            return shouldPop
        }

        fun resetToMenu(currentFlow: Flow) {
            // The current top key becomes the new menu key's stored history, replacing every key
            // in the stack.
            val menuState = currentFlow.history.top<Parcelable>()

            val newHistory = History
                    .emptyBuilder()
                    .push(MenuKey(menuState))
                    .build()

            currentFlow.setHistory(newHistory, Direction.REPLACE)
        }
    }

    class MenuKeyCreator : Parcelable.Creator<MenuKey> {

        /**
         * Reads with MenuKey's class loader to mirror writeToParcel. A key written with null
         * history reads back as null.
         */
        override fun createFromParcel(source: Parcel) = MenuKey(
                source.readParcelable<Parcelable>(MenuKey::class.java.classLoader)
        )

        override fun newArray(size: Int): Array<MenuKey?> = arrayOfNulls(size)
    }
}
