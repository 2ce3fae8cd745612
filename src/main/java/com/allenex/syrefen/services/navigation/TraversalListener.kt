/*
 * Told when a Flow traversal starts and when it completes.
 */
package com.allenex.syrefen.services.navigation

import flow.Traversal

interface TraversalListener {

    fun onTraversalStarted(traversal: Traversal)

    fun onTraversalCompleted(traversal: Traversal)
}
