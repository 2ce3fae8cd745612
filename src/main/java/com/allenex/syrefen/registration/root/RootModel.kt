/*
 * Adds two streams to BaseModel for the root screen: the event's registration texts and its
 * profile component.
 */
package com.allenex.syrefen.registration.root

import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.registration.base.BaseModel
import io.reactivex.Observable

interface RootModel : BaseModel {

    fun getRegistrationInfo(): Observable<EventStrings.RegistrationInfo>

    fun profileComponent(): Observable<ProfileComponent>
}
