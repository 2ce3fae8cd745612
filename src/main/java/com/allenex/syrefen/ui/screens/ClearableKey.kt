package com.allenex.syrefen.ui.screens

/**
 * A key whose cached view can be asked to be rebuilt on the next traversal to it.
 */
interface ClearableKey {

    fun clearRequest(): ClearRequest

    class ClearRequest {

        private var requested = false

        fun request() {
            requested = true
        }

        fun isRequested(): Boolean = requested

        fun reset() {
            requested = false
        }
    }
}
