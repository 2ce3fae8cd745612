/*
 * Drives the hide-profile screen: attaching and detaching a view, hiding and closing.
 */
package com.allenex.syrefen.profile.ui.hide

internal interface HideProfilePresenter {
    fun attachView(view: HideProfileView)

    fun hideProfile()

    fun closeScreen()

    fun detachView()
}
