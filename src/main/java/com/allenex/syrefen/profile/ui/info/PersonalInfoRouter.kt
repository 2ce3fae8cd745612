/*
 * Where the personal-info screen can go next: welcome, close, or the menu.
 */
package com.allenex.syrefen.profile.ui.info

interface PersonalInfoRouter {
    fun showWelcome()

    fun close()

    fun closeToMenu()
}
