/*
 * Operations the presenter drives on the method-selection screen: the typed name as a stream, the
 * Continue button state, progress, the keyboard and error display.
 */
package com.allenex.syrefen.registration.selectmethod

import com.allenex.syrefen.auth.service.AuthError
import io.reactivex.Observable

internal interface SelectMethodView {

    fun name(): Observable<CharSequence>

    fun setContinueEnabled(isEnabled: Boolean)

    fun showProgress()

    fun hideKeyboard()

    fun hideProgress()

    fun showError(error: AuthError)

}
