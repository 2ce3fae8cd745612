/*
 * Gson models of the texts an event sets for the app's screens. Every field is nullable or has a
 * default, so a key missing from the JSON leaves that part null.
 */
package com.allenex.syrefen.api.content.entities

import com.google.gson.annotations.SerializedName

/**
 * An event's EventStrings.json: texts the event sets for screens of the app. Every part may be
 * missing.
 */
data class EventStrings(
    @SerializedName("registrationInfo")
    private val _registrationInfo: RegistrationInfo? = null,
    val onboardingInfo: OnboardingInfo? = null,
    val errors: Errors? = null,
    val attendeeInfo: Title? = null,
    val menu: Menu? = null,
    val profileDelete: Title? = null,
    val profileReport: Title? = null
) {

    /**
     * Never null. When the JSON has no registrationInfo, each read returns a new RegistrationInfo
     * with a null title and description, so callers can read its fields without a null check.
     */
    val registrationInfo: RegistrationInfo
        get() = _registrationInfo ?: RegistrationInfo()

    data class RegistrationInfo(val title: String? = null, val description: String? = null)

    data class OnboardingInfo(
        val title: String? = null,
        val description: String? = null,
        val imageUrl: String? = null
    )

    data class Errors(val userNotFound: String? = null)

    /**
     * The same shape serves attendeeInfo, profileDelete and profileReport.
     */
    data class Title(val title: String? = null)

    data class Menu(val exit: String? = null)
}
