/*
 * Declares the data source for an event details screen: reactive reads of event data, flags and
 * profile, Completable loads, and suspend actions for two user choices.
 */
package com.allenex.syrefen.multievent.ui.details

import com.allenex.syrefen.profile.data.ProfileEntity
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

interface EventDetailsModel {

    fun eventData(): Maybe<EventData>

    fun attendeeInfoVisible(): Single<Boolean>

    fun registrationAvailable(): Single<Boolean>

    fun profile(): Single<ProfileEntity>

    fun loadEvent(): Completable

    fun loadRegistration(): Completable

    suspend fun notInterested()

    suspend fun getNotified()
}
