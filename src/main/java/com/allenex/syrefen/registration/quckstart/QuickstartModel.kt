package com.allenex.syrefen.registration.quckstart

import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import io.reactivex.Single
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The attendee known on this device (a profile stored for another event) and the sign-in to this
 * event with that attendee's stored credentials.
 */
class QuickstartModel(private val eventId: Long, private val attendeeId: Long) : KoinComponent {

    private val authService: AuthService by inject()
    private val profiles: ProfileRepository by inject()

    /**
     * "First Last" of the attendee; blank when the profile keeps no name.
     */
    fun attendeeName(): Single<String> = profiles.fetchTextValues(attendeeId).map { values ->
        listOf("firstName", "lastName")
            .mapNotNull { field -> values.find { it.fieldId == field }?.value }
            .joinToString(" ")
    }

    fun signIn(): Single<ProfileEntity> = profiles.observeProfile(attendeeId).toSingle()
        .flatMap { authService.quickLogin(eventId, it) }
}
