/*
 * Loads the current profile's meetings for the request's event by chaining a credentials lookup, a
 * profile lookup and the meetings call, producing MeetingsLoaded or Empty. A blank or missing
 * token, a missing profile, or a network failure on the meetings call all end in Empty rather than
 * an error.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.api.MeetingsApi
import com.allenex.syrefen.api.exception.isNetworkError
import com.allenex.syrefen.api.mobile.entities.Meeting
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.functions.Function

/**
 * Downloads meetings for the current profile.
 */
internal class MeetingsRead(
    request: UpdateRequest,
    tokens: CredentialsRepository,
    repository: ProfileRepository,
    api: MeetingsApi
) : ReadOperation<MeetingsRead.Data>(request) {

    private val observable: Single<Data> = with(request) {
        // A blank token is filtered out here, so the chain completes without a value and toSingle
        // below turns that into Empty. Errors from the credentials or profile lookups are not
        // caught and reach the subscriber.
        tokens.getCurrentCredentials(eventId)
            .map { it.token }
            .filter { it.isNotEmpty() }
            .flatMap { token ->
                repository
                    .findProfile(eventId)
                    .map { it.profileId }
                    .flatMap { profileId ->
                        api
                            .getMeetings(profileId, token)
                            .toMaybe()
                            .map<Data> { Data.MeetingsLoaded(profileId, it) }
                            .onErrorResumeNext(Function<Throwable, Maybe<out Data>> { error ->
                                if (error.isNetworkError) Maybe.just(Data.Empty) else Maybe.error(error)
                            })
                    }
            }
            .toSingle(Data.Empty)
    }

    sealed class Data : ReadOperation.Data {
        class MeetingsLoaded(val profileId: Long, val meetings: List<Meeting>) : Data()
        object Empty : Data()
    }

    override fun subscribeActual(observer: SingleObserver<in Data>) = observable.subscribe(observer)
}
