package com.allenex.syrefen.ui.core.services

import android.app.Activity
import com.allenex.syrefen.services.navigation.TraversalListener
import flow.Traversal

/**
 * The host of the screens: it applies each traversal as it starts and hears when it is done.
 */
interface TraversalHandler : TraversalListener {

    val activity: Activity

    fun applyTraversal(traversal: Traversal)

    fun traversalCompleted(traversal: Traversal)

    override fun onTraversalStarted(traversal: Traversal) = applyTraversal(traversal)

    override fun onTraversalCompleted(traversal: Traversal) = traversalCompleted(traversal)
}
