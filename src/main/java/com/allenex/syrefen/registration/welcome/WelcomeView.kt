package com.allenex.syrefen.registration.welcome

import com.allenex.syrefen.api.content.entities.EventStrings.OnboardingInfo

interface WelcomeView {

    /**
     * The presenter holds the view now.
     */
    fun onViewAttached()

    fun showOnboardingInfo(info: OnboardingInfo)
}
