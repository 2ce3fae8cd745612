/*
 * The presenter side of the select-method screen. SelectMethodLayout calls it for attach and
 * detach, Continue, social sign-in results, back, skip and exit.
 */
package com.allenex.syrefen.registration.selectmethod

import com.allenex.syrefen.registration.selectmethod.social.SocialAuthMethod

internal interface SelectMethodContract {

    fun attachView(view: SelectMethodView)

    fun detachView()

    fun onContinueClicked()

    fun onSocialLogin(token: SocialAuthMethod.SocialAuthResult)

    fun onBackPressed(): Boolean

    fun onSkipClicked()

    fun onExitClicked()
}
