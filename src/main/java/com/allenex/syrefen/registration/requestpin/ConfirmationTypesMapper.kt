/*
 * Maps event settings to the confirmation types the profile component allows, giving an empty set
 * when the component, its settings or its type list is missing; AuthRequestPinModel uses the
 * shared instance.
 */
package com.allenex.syrefen.registration.requestpin

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.ProfileComponent.ConfirmationType
import com.allenex.syrefen.api.content.entities.profileComponent

import io.reactivex.functions.Function

internal class ConfirmationTypesMapper : Function<EventSettings, Set<ConfirmationType>> {

    override fun apply(it: EventSettings): Set<ConfirmationType> =
            it
                    .components
                    .profileComponent()
                    ?.settings
                    ?.confirmationTypes
                    .orEmpty()

    companion object {
        val instance = ConfirmationTypesMapper()
    }
}
