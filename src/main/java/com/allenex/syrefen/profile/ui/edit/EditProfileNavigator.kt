/*
 * Places the edit-profile screen can lead to, from closing it to opening a URL or notification
 * settings.
 */
package com.allenex.syrefen.profile.ui.edit

interface EditProfileNavigator {
    fun close()

    fun showCountrySelector()

    fun popEditProfile()

    fun restartActivity()

    fun openUrl(url: String)

    fun showNotificationSettings(email: String, phone: String)

    fun showMenu()

    fun showHideProfile()
}
