/*
 * React Native bridge module that exposes sign-in and profile lookup for the one event it was
 * created with. auth checks the requested event, stores the promise and starts the sign-in flow.
 * That promise stays open until onViewAppeared runs. It then looks up a profile for the stored
 * event, resolves true or false and clears the request. getProfile combines the profile, its text
 * values and an optional token into one map on an IO thread. Every subscription goes into one
 * CompositeDisposable, which is disposed when the catalyst instance is destroyed.
 */
package com.allenex.syrefen.react

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import com.allenex.syrefen.auth.data.AuthTokensRepository
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Authenticator module
 *
 * @property eventId Event id
 * @property authNavigator Navigator to the authentication module
 */
class ReactModuleAuthenticator(
    context: ReactApplicationContext,
    private val eventId: Long,
    private val authNavigator: AuthNavigator
) : ReactContextBaseJavaModule(context), ViewLifecycleListener, KoinComponent {

    /**
     * Auth request
     *
     * @property eventId Event id
     * @property promise Result promise
     */
    private class AuthRequest(
        val eventId: Int,
        val promise: Promise
    )

    companion object {

        private const val ERROR_ILLEGAL_STATE = "ev_auth_illegal_state"

        /**
         * Fixed keys of the map built by getProfile.
         */
        private const val PROFILE_ID = "id"
        private const val PROFILE_EXTERNAL_ID = "externalId"
        private const val PROFILE_INFO = "personalInfo"
        private const val PROFILE_INFO_RICH_TEXT = "personalInfoRichText"
        private const val PROFILE_TOKEN = "token"
    }

    private val profiles: ProfileRepository by inject()

    private val tokens: AuthTokensRepository by inject()

    private val disposable = CompositeDisposable()

    /**
     * Pending sign-in call; auth sets it and onViewAppeared clears it once its lookup ends. A
     * later auth call replaces it.
     */
    private var request: AuthRequest? = null

    /**
     * Perform authorization
     *
     * @param eventId Event id
     * @param promise Result promise
     */
    @ReactMethod
    fun auth(
        eventId: Int,
        promise: Promise
    ) {
        when {
            // A value of -1 means there is no event to sign in to, so every call is rejected.
            this.eventId == -1L ->
                promise.reject(ERROR_ILLEGAL_STATE, "No current event, or registration is turned off in the current event")

            // Example: a module built for event 42 rejects a call for event 7.
            this.eventId != eventId.toLong() ->
                promise.reject(ERROR_ILLEGAL_STATE, "Current event is not $eventId")

            else -> {
                request = AuthRequest(eventId, promise)
                // The result of signIn is not read here; the promise is settled later in
                // onViewAppeared.
                disposable += authNavigator.signIn().subscribe()
            }
        }
    }

    /**
     * Get the current profile
     *
     * @param eventId Event id
     * @param promise Result promise
     */
    @ReactMethod
    fun getProfile(
        eventId: Int,
        promise: Promise
    ) {
        // If findProfile finds nothing, the chain completes empty and the promise resolves to
        // null.
        val item = profiles.findProfile(eventId.toLong())
            .flatMap { profile ->
                profiles.fetchTextValues(profile.profileId)
                    .toMaybe()
                    .map { Pair(profile, it) }
            }
            .flatMap { (profile, textValues) ->
                tokens.fetchAttendeeCredentials(profile.eventId, profile.profileId)
                    .map { it.token }
                    .defaultIfEmpty("")
                    .map { token ->
                        WritableNativeMap()
                            .also {
                                it.putInt(PROFILE_ID, profile.profileId.toInt())
                                it.putInt(PROFILE_EXTERNAL_ID, profile.externalId.toInt())
                                it.putString(PROFILE_INFO, profile.personalInfo)
                                it.putString(PROFILE_INFO_RICH_TEXT, profile.personalInfoRichText)

                                // An empty string comes from defaultIfEmpty when there are no
                                // credentials, so the token key is left out.
                                if (token.isNotEmpty()) {
                                    it.putString(PROFILE_TOKEN, token)
                                }

                                // Text values are written last, so a field id that equals a fixed
                                // key overwrites that entry.
                                textValues.forEach { value -> it.putString(value.fieldId, value.value) }
                            }
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // The map resolves the promise, an error rejects it, and an empty result resolves it to
        // null.
        disposable += item.subscribe(
            { promise.resolve(it) },
            { promise.reject(it) },
            { promise.resolve(null) }
        )
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        disposable.dispose()
    }

    override fun onViewAppeared() {
        // Does nothing unless an auth call is pending.
        request?.let { request ->
            disposable += profiles.findProfile(request.eventId.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { this.request = null })
                .subscribe({
                    // A profile found for the event counts as a successful sign-in.
                    request.promise.resolve(true)
                }, {
                    // Lookup errors resolve to false instead of rejecting.
                    request.promise.resolve(false)
                }, {
                    request.promise.resolve(false)
                })
        }
    }

    /**
     * Name under which JavaScript reaches this module.
     */
    override fun getName(): String = "Authenticator"
}
