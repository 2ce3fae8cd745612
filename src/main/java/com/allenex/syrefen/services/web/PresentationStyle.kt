package com.allenex.syrefen.services.web

/**
 * How a web or React screen is put on top: as a normal screen, or modally (over the current one,
 * closed back to it), as a screen opened from a notification is.
 */
enum class PresentationStyle {
    DEFAULT,
    MODAL
}
