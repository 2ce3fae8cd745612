/*
 * Exits of the profile card: back, editing, the menu on sign-out, or a URL.
 */
package com.allenex.syrefen.profile.ui.card

interface ProfileCardNavigator {
    fun close()

    fun editProfile()

    fun closeToMenu()

    fun openUrl(url: String)
}
