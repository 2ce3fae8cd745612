package com.allenex.syrefen.registration.entername

import com.allenex.syrefen.registration.common.RegistrationContact

interface EnterNameView {

    fun showFirstNameError()

    fun showLastNameError()
}

/**
 * Both names are required: a blank one is refused on the screen, a full name goes on trimmed.
 */
class EnterNamePresenter(private val listener: NameListener) {

    fun onContinueClicked(view: EnterNameView, firstName: String, lastName: String) {
        val first = firstName.trim()
        val last = lastName.trim()
        when {
            first.isEmpty() -> view.showFirstNameError()
            last.isEmpty() -> view.showLastNameError()
            else -> listener.onNameEntered(RegistrationContact(first, last))
        }
    }

    fun onSkipClicked() = listener.close()

    fun onExitClicked() = listener.exit()
}
