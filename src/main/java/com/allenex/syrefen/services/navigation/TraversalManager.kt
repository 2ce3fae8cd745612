package com.allenex.syrefen.services.navigation

import flow.Traversal

/**
 * Remembers the last completed traversal, so services can tell which screen is shown.
 */
class TraversalManager : TraversalListener {

    @Volatile
    private var currentFrame: Traversal? = null

    fun getCurrentFrame(): Traversal? = currentFrame

    override fun onTraversalStarted(traversal: Traversal) {}

    override fun onTraversalCompleted(traversal: Traversal) {
        currentFrame = traversal
    }
}
