package com.allenex.syrefen.services.navigation

import android.content.Context
import android.os.Parcelable
import android.view.View

/**
 * A Flow key that builds its own screen view. Keys are parcelled with the history.
 */
interface ViewKey : Parcelable {

    fun createView(context: Context): View

    /**
     * A top-level screen shows the branding background behind it.
     */
    fun isTopLevel(): Boolean = false

    fun isMultiApp(): Boolean = false
}
