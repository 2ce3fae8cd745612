package com.syrefen.pager

interface Router {
    fun navigateToMenu()

    /**
     * A pager screen is opened from the menu, so going back returns there.
     */
    fun back() = navigateToMenu()
}
