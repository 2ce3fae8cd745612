package com.allenex.syrefen.registration.welcome

import com.allenex.syrefen.api.content.entities.EventStrings.OnboardingInfo
import io.reactivex.Observable
import io.reactivex.Single

interface WelcomeDataSource {

    /**
     * True when every field group of the profile is filled, so there is nothing to welcome for.
     */
    fun canSkip(): Single<Boolean>

    /**
     * The event's onboarding texts in the current content locale.
     */
    fun getOnboardingInfo(): Observable<OnboardingInfo>
}
