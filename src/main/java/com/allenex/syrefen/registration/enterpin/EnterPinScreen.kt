/*
 * Declares what the Enter PIN presenter drives on its screen: the PIN field and its length, the
 * resend and register buttons, the description, loading, and the blocked, pending and error
 * states.
 */
package com.allenex.syrefen.registration.enterpin

import androidx.annotation.StringRes
import com.jakewharton.rxrelay2.BehaviorRelay

interface EnterPinScreen {

    /**
     * The typed PIN padded with spaces up to the PIN length.
     */
    val inputRelay: BehaviorRelay<String>

    fun setPinLength(length: Int)

    fun clearPin()

    fun focusPin()

    fun setResendButtonText(@StringRes stringRes: Int, vararg formatArgs: Any?)

    fun setDescription(description: CharSequence?)

    fun setRegisterButtonTitle(@StringRes titleRes: Int)

    fun setRegisterButtonVisible(visible: Boolean)

    fun setSendPinButtonEnabled(enabled: Boolean)

    fun setSendPinButtonVisible(visible: Boolean)

    fun showLoginBlocked(millis: Long)

    /**
     * The presenter passes an action that refocuses the PIN after a login error, and none after a
     * resend error.
     */
    fun showErrorDialog(errorDescription: CharSequence, action: (() -> Unit)? = null)

    fun showSignupPending()

    fun hideLoading()

    fun showLoading()
}
