/*
 * Builds the view for a key during a traversal, using the given context.
 */
package com.allenex.syrefen.services.navigation.listeners

import android.content.Context
import android.view.View
import com.allenex.syrefen.services.navigation.ViewKey
import flow.Traversal

interface ViewTransitionListener {

    fun createView(context: Context, traversal: Traversal, key: ViewKey): View
}
