package com.allenex.syrefen.services.app

/**
 * Whether the app's process is visible to the user, as AppStateService reports it.
 */
enum class AppState {
    FOREGROUND,
    BACKGROUND
}
