/*
 * Notified with the traversal when the navigation state changes.
 */
package com.allenex.syrefen.services.navigation.listeners

import flow.Traversal

interface ViewStateListener {

    fun onStateChanged(traversal: Traversal)
}
