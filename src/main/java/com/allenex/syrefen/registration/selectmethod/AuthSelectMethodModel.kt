/*
 * Backs the sign-in method screen: it searches profiles for a typed query and turns the outcome
 * into the next screen action, performs social login, and loads a localized user-not-found
 * message. Each flow starts from the event's current locale through contentInfo, which comes from
 * RegModel along with eventSettingsRepository. Search results leave action() through a relay, and
 * the presenter reads them back with getSearchResults after the action is emitted.
 */
package com.allenex.syrefen.registration.selectmethod

import com.jakewharton.rxrelay2.BehaviorRelay
import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.api.content.entities.findProfileComponent
import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.auth.AuthMethod
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.registration.base.PostAuthAction
import com.allenex.syrefen.registration.base.toPostAuthAction
import com.allenex.syrefen.registration.base.RegModel
import com.allenex.syrefen.registration.common.AuthUi
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.common.RegistrationNavigation
import com.allenex.syrefen.registration.selectmethod.social.SocialAuthMethod
import io.reactivex.Maybe
import io.reactivex.Single
import org.koin.core.inject

internal class AuthSelectMethodModel(
    private val info: RegistrationInfo2,
    private val navigation: RegistrationNavigation
) : RegModel(info.eventId), SelectMethodModel {

    private val eventStrings by inject<EventStringsRepository>()

    private val userApi by inject<UserApi>()

    private val auth by inject<AuthService>()

    /**
     * Holds the latest non-empty search result only. Empty searches leave the previous list in
     * place, and before any search the relay has no value.
     */
    private val searchResults = BehaviorRelay.create<List<ProfileSearchItem>>()

    /**
     * Returns an empty list when no search has produced results yet.
     */
    override fun getSearchResults() = searchResults.value.orEmpty()

    override fun closeIfInitial() {
        if (info.mode == AuthUi.Mode.INITIAL) {
            navigation.close()
        }
    }

    /**
     * Takes only the first locale, loads that locale's event strings and extracts the
     * user-not-found text. Any failure while loading or mapping ends the Maybe empty instead of
     * erroring, so callers must supply their own fallback.
     */
    override fun observeErrorMessage(): Maybe<String> {
        return contentInfo
            .currentLocale(eventId)
            .firstElement()
            .flatMap {
                eventStrings.getStrings(eventId, it)
                    .toMaybe()
                    .map(ErrorStringMapper())
                    .onErrorComplete()
            }
    }

    override fun auth(token: SocialAuthMethod.SocialAuthResult): Single<PostAuthAction> {
        // Navigation is told about the authorization only on success, after the login result has
        // been turned into a PostAuthAction.
        return auth.socialLogin(eventId, token.type, token.token, token.userId, token.email)
            .toPostAuthAction()
            .doOnSuccess {
                navigation.onAuthorized(info.source, AuthMethod.SOCIAL_SERVICE)
            }
    }

    /**
     * Resolves the profile component settings for the current locale, using only the first
     * settings emission, then searches profiles and picks the action. For example, zero results
     * with isSignUpDisabled true gives SHOW_USER_NOT_FOUND_ERROR. Zero results with no profile
     * component (settings null) gives SHOW_SIGN_UP. Three results are stored and give
     * SHOW_SEARCH_RESULT.
     */
    override fun action(query: String): Single<AuthSelectMethod.Action> {
        return contentInfo
            .currentLocale(eventId)
            .switchMap { eventSettingsRepository.getSettingsStream(eventId, it) }
            .map { eventId to it.components.findProfileComponent()?.settings }
            .firstOrError()
            .flatMap { (eventId, settings) ->
                userApi.searchProfiles(eventId, query)
                    .map { results ->
                        when {
                            results.isEmpty() -> {
                                when {
                                    settings?.isSignUpDisabled == true -> AuthSelectMethod.Action.SHOW_USER_NOT_FOUND_ERROR
                                    else -> AuthSelectMethod.Action.SHOW_SIGN_UP
                                }
                            }
                            else -> {
                                // Stored before the action is returned, so the presenter can read
                                // the list when it handles SHOW_SEARCH_RESULT.
                                searchResults.accept(results)
                                AuthSelectMethod.Action.SHOW_SEARCH_RESULT
                            }
                        }
                    }
            }
    }

}
