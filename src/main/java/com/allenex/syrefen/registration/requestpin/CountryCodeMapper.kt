/*
 * Maps event settings to the profile component's default country, falling back to "RU" when any
 * link is missing; detectCountry passes it to PhoneNumberUtil as a region.
 */
package com.allenex.syrefen.registration.requestpin

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.profileComponent

import io.reactivex.functions.Function

internal class CountryCodeMapper : Function<EventSettings, String> {

    override fun apply(it: EventSettings): String {
        return it.components
                .profileComponent()
                ?.settings
                ?.defaultCountry ?: "RU"
    }

    companion object {
        val instance = CountryCodeMapper()
    }
}
