/*
 * Fetches the signed-in user's profile for the request's event by combining stored credentials
 * with the event's API token, and reports the outcome as ProfileLoaded, Empty or one of two error
 * markers. Errors never reach the subscriber, because every failure in the chain is mapped to
 * NetworkError or UnknownError.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.api.content.entities.hasProfiles
import com.allenex.syrefen.api.exception.isNetworkError
import com.allenex.syrefen.api.mobile.entities.Profile
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.events.EventRepository
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Single
import io.reactivex.SingleObserver

/**
 * Downloads the profile info.
 */
internal class ProfileRead(
    request: UpdateRequest,
    tokens: CredentialsRepository,
    eventTokens: EventRepository,
    api: UserApi
) : ReadOperation<ProfileRead.Data>(request) {

    /**
     * With profiles disabled in the components, no lookup runs. Otherwise an empty credentials or
     * API-token lookup leaves the chain without a value, which toSingle turns into Empty.
     */
    private val observable: Single<Data> = if (!request.settings.components.hasProfiles) {
        Single.just(Data.Empty)
    } else {
        tokens.getCurrentCredentials(request.eventId)
            .flatMap { credentials ->
                eventTokens
                    .getApiToken(request.eventId)
                    .flatMap { apiToken ->
                        api.getProfileForEvent(apiToken, credentials.token, credentials.profileId).toMaybe()
                    }
            }
            .map<Data> { Data.ProfileLoaded(it) }
            .onErrorReturn { error ->
                if (error.isNetworkError) Data.NetworkError else Data.UnknownError
            }
            .toSingle(Data.Empty)
    }

    sealed class Data : ReadOperation.Data {
        class ProfileLoaded(val profile: Profile) : Data()
        object Empty : Data()
        object NetworkError : Data()
        object UnknownError : Data()
    }

    override fun subscribeActual(observer: SingleObserver<in Data>) = observable.subscribe(observer)
}
