package com.allenex.syrefen.ui.core.services

/**
 * The activity's back handling, offered to screens through the "syrefen.activity-service".
 * With back false only a running traversal blocks going back; the top view isn't asked.
 */
interface BackPressHandler {

    fun handleBack(back: Boolean)
}
