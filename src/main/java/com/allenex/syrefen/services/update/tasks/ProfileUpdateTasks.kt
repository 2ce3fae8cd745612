/*
 * Turns the result of reading a profile into a list of Completable tasks that store the profile or
 * react to its absence. createUpdateTasks switches on the ProfileRead.Data subtype. A loaded
 * profile yields two save tasks. An empty result yields either a no-op or a logout, depending on
 * the request's settings. A network error yields a logout. An unknown error yields a check of
 * stored credentials against stored profiles. The function only builds the list, and the caller
 * decides how and when the tasks run.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.api.content.entities.hasComponents
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.profile.data.toProfileEntity
import com.allenex.syrefen.profile.data.toTextValueEntities
import com.allenex.syrefen.services.update.UpdateRequest
import com.allenex.syrefen.services.update.reader.ProfileRead
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

internal fun createUpdateTasks(request: UpdateRequest,
                      data: ProfileRead.Data,
                      authService: AuthService,
                      profilesRepository: ProfileRepository,
                      tokensRepository: CredentialsRepository): List<Completable> =
        when (data) {
            is ProfileRead.Data.ProfileLoaded -> {
                // The entity is tagged with the request's eventId, which ties the stored profile
                // to the event being updated.
                val saveProfile = profilesRepository.saveProfile(data.profile.toProfileEntity(request.eventId))

                // Text values are keyed by the profile's own id, not by the event id.
                val saveValues = profilesRepository.saveTextValues(
                        data.profile.id,
                        data.profile.toTextValueEntities()
                )

                listOf(saveProfile, saveValues)
            }
            is ProfileRead.Data.Empty -> {
                // A single chosen task is wrapped in a list so that every branch returns the same
                // type.
                listOf(when {
                    // If the settings have components, an empty profile is accepted and nothing is
                    // done. Otherwise the user is logged out with silent = false.
                    request.settings.components.hasComponents -> {
                        Completable.complete()
                    }
                    else -> {
                        authService.logout(request.eventId, silent = false)
                    }
                })
            }
            is ProfileRead.Data.NetworkError -> {
                // A network error is handled like an empty profile without components: a
                // non-silent logout for the event.
                listOf(authService.logout(request.eventId, silent = false))
            }
            is ProfileRead.Data.UnknownError -> {
                // Fails when a token is stored but no profile exists for the event
                listOf(tokensRepository
                        .hasCredentials(request.eventId)
                        .flatMap { hasToken ->
                            profilesRepository.findProfile(request.eventId)
                                    .map(Function { _: ProfileEntity -> true })
                                    .toSingle(false)
                                    .map(NoProfileForTokenPredicate(hasToken))
                        }
                        .flatMapCompletable(TokenErrorMapper))
            }
        }

/**
 * Receives hasProfile from the findProfile lookup, where a found entity maps to true and an empty
 * result falls back to false through toSingle(false). Example: hasToken = true and hasProfile =
 * false gives true, which becomes an error. hasToken = false gives false whatever hasProfile is.
 */
private class NoProfileForTokenPredicate(private val hasToken: Boolean) : Function<Boolean, Boolean> {
    override fun apply(hasProfile: Boolean) = hasToken && !hasProfile
}

/**
 * A true flag becomes a failing Completable carrying the message below. A false flag becomes a
 * Completable that completes at once.
 */
private object TokenErrorMapper : Function<Boolean, CompletableSource> {
    override fun apply(error: Boolean) = when {
        error -> Completable.error(Exception("No profile for token found"))
        else -> Completable.complete()
    }
}
