/*
 * The details screen forwards its attachment, back presses and clicks here, and returns
 * onBackPressed's result as its own.
 */
package com.allenex.syrefen.multievent.ui.details

interface EventDetailsPresenter {

    fun attachView(view: EventDetailsView)

    fun detachView()

    fun onBackPressed(): Boolean

    fun onButtonClicked(button: EventButton)

    fun onNotInterestedClicked()

    fun onGetNotifiedClicked()
}
