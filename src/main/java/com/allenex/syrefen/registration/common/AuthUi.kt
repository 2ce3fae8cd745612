package com.allenex.syrefen.registration.common

/**
 * How the registration screens show: the first screen of a sign-in or a later one, and whether
 * the registration is required (DEFAULT) or may be skipped to the menu (MENU).
 */
object AuthUi {

    enum class Mode { INITIAL, REGULAR }

    enum class Context { DEFAULT, MENU }
}
