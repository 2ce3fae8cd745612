package com.allenex.syrefen.services.navigation

/**
 * A key that shows one of the event's components.
 */
interface ComponentKey {

    val componentId: String?
}
