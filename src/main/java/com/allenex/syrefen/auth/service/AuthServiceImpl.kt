/*
 * Signs a user into an event by PIN, social account, stored attendee code or search credentials,
 * then binds the profile to this device, stores credentials and profile data, and announces the
 * result. The PIN, social and quick paths check the registration status with requireRegistered and
 * then share completeLogin, which undoes stored profile, credentials and session data on any
 * failure. Login and logout actions go to both an Rx relay and a coroutine broadcast channel, so
 * Rx and Flow subscribers see the same events. Failed attempts are counted per screen name in
 * AppPreferences: recordLoginAttempt must be called after each attempt so that isLoginAllowed and
 * millisToLoginBlockFinished read current counters.
 */
package com.allenex.syrefen.auth.service

import com.jakewharton.rxrelay2.PublishRelay
import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.api.exception.UnauthorizedException
import com.allenex.syrefen.api.exception.isNotFoundError
import com.allenex.syrefen.api.exception.isUnauthorizedError
import com.allenex.syrefen.api.mobile.entities.AuthResponse
import com.allenex.syrefen.api.mobile.entities.RegistrationStatus
import com.allenex.syrefen.auth.AuthAction
import com.allenex.syrefen.auth.R
import com.allenex.syrefen.auth.data.AuthHistory
import com.allenex.syrefen.auth.data.AuthPreferences
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventRepository
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.profile.data.toProfileEntity
import com.allenex.syrefen.profile.data.toTextValueEntities
import com.allenex.syrefen.services.app.AppPreferences
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale

/**
 * Provides methods to manage user authorization
 *
 * @property deviceId Device ID to distinguish user session
 * @property preferences The [AppPreferences] to keep login attempt counters
 * @property profileRepository Provides access to stored user profiles
 * @property userApi The instance of [UserApi] to access to web services through API
 * @property credentialsStore The instance of [CredentialsRepository] to save credentials data to store
 * @property sessionStore The instance of [AuthHistory] to keep the logins made in events
 * @property userStore The instance of [AuthPreferences] notified about successful logins
 * @property eventRepository The instance of [EventRepository] to get API tokens of events
 * @property eventStorage The instance of [EventStringsRepository] to get the strings of events
 * @property tokenApi The instance of [ContentInfo] to get the content language of events
 * @property loginPolicy The limits applied to failed login attempts
 */
class AuthServiceImpl(
        private val deviceId: String,
        private val preferences: AppPreferences,
        private val profileRepository: ProfileRepository,
        private val userApi: UserApi,
        private val credentialsStore: CredentialsRepository,
        private val sessionStore: AuthHistory,
        private val userStore: AuthPreferences,
        private val eventRepository: EventRepository,
        private val eventStorage: EventStringsRepository,
        private val tokenApi: ContentInfo,
        private val loginPolicy: LoginRestrictions
) : AuthService {

    /**
     * Each key is joined with the screen name as "key:screen", so every screen keeps its own
     * attempt count and timestamps.
     */
    companion object {
        private const val K_LOGIN_ATTEMPT_COUNT_KEY = "login_attempt_count"
        private const val K_FIRST_LOGIN_TIME_KEY = "first_login_time"
        private const val K_LAST_LOGIN_TIME_KEY = "last_login_time"
    }

    /**
     * Returns 0 when nothing is stored, which isLoginAllowed reads as no failed attempts.
     */
    private fun getLoginAttemptCount(screen: String): Long {
        return preferences.getLong("$K_LOGIN_ATTEMPT_COUNT_KEY:$screen", 0)
    }

    private fun getFirstLoginTime(screen: String): Long {
        return preferences.getLong("$K_FIRST_LOGIN_TIME_KEY:$screen", 0)
    }

    /**
     * Time of the latest failed attempt. Only recordLoginAttempt writes it, and only on failure.
     * It is never reset, so it stays 0 only until the first failure.
     */
    private fun getLastLoginTime(screen: String): Long {
        return preferences.getLong("$K_LAST_LOGIN_TIME_KEY:$screen", 0)
    }

    private fun setLastLoginTime(screen: String, time: Long) {
        return preferences.putLong("$K_LAST_LOGIN_TIME_KEY:$screen", time)
    }

    private fun setFirstLoginTime(screen: String, time: Long) {
        return preferences.putLong("$K_FIRST_LOGIN_TIME_KEY:$screen", time)
    }

    private fun setLoginAttemptCount(screen: String, count: Long) {
        return preferences.putLong("$K_LOGIN_ATTEMPT_COUNT_KEY:$screen", count)
    }

    /**
     * A PublishRelay does not replay, so a subscriber gets only the actions emitted after it
     * subscribes.
     */
    private val actions = PublishRelay.create<AuthAction>()
    // Holds at most one pending action per collector; offer() drops a new one while it is still
    // unread. Every collector (the activity's sign-in, the push tags) gets every action.
    private val actionChannel = BroadcastChannel<AuthAction>(1)

    override fun observeAuthState(): Observable<AuthAction> {
        return actions
    }

    override fun authStateFlow(): Flow<AuthAction> {
        return actionChannel.asFlow()
    }

    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    override fun login(eventId: Long, pin: String): Single<ProfileEntity> {
        // The request is only built here; the log line and the network call happen when the
        // returned Single is subscribed.
        val login = userApi.signRequest(eventId, pin)
                .doOnSubscribe { Logger.logFormat("AuthService", "#login(eventId: %s)", eventId) }
        // A refused PIN keeps its own error; only the answer's status is checked.
        return completeLogin(login.requireRegistered(), eventId)
    }

    /**
     * Positive while the block lasts and negative after it ends. Example: the last failure was at
     * 1000, the block duration is 60000 and now is 31000, so 30000 ms remain. With no recorded
     * failure, the last time is 0 and the result is far below zero.
     */
    override fun millisToLoginBlockFinished(screenName: String): Long {
        return (getLastLoginTime(screenName) + loginPolicy.loginBlockDuration - System.currentTimeMillis())
    }

    /**
     * Steps run in this order: check the response, bind the profile to deviceId, save the
     * credentials, fetch the profile with the event's API token, store it and record the first
     * login time. Each step starts only after the previous one succeeds.
     */
    private fun completeLogin(login: Single<AuthResponse>, eventId: Long): Single<ProfileEntity> {
        return login
                .map {
                    val profileId = it.profileId
                    val token = it.token

                    // A missing field throws inside map, so it reaches the cleanup in
                    // onErrorResumeNext like any other failure.
                    if (profileId == null) {
                        throw IllegalArgumentException("profileId should not be null")
                    }

                    if (token == null) {
                        throw IllegalArgumentException("token should not be null")
                    }

                    // chownProfile runs before saveCredentials, so credentials are stored only
                    // after the profile is bound to this device.
                    CredentialsRepository.Credentials(profileId, token)
                }
                .flatMap { authData ->
                    userApi.chownProfile(authData.profileId, authData.token, deviceId)
                            .andThen(credentialsStore.saveCredentials(eventId, authData))
                            .toSingleDefault(authData)
                }
                .flatMap { authData ->
                    eventRepository.getApiToken(eventId).toSingle()
                            .flatMap { apiToken -> userApi.getProfileForEvent(apiToken, authData.token, authData.profileId) }
                }
                .map {
                    // The profile is requested only after getApiToken yields a token. An empty
                    // Maybe becomes a NoSuchElementException through toSingle and goes to the
                    // cleanup below.
                    it.toProfileEntity(eventId) to it.toTextValueEntities()
                }
                .flatMap {
                    // The profile is saved before its text values, and the first login time is set
                    // only after both saves complete.
                    val profile = it.first
                    val textValues = it.second

                    profileRepository.saveProfile(profile)
                            .andThen(profileRepository.saveTextValues(profile.profileId, textValues))
                            .andThen(sessionStore.setFirstLoginTime(eventId, profile.profileId))
                            .toSingleDefault(profile)
                }
                .doOnSuccess { userStore.setRegistrationSkipped(eventId) }
                .onErrorResumeNext { error: Throwable ->
                    profileRepository.deleteProfile(eventId)
                            .andThen(credentialsStore.clearCredentials(eventId))
                            .andThen(sessionStore.clear(eventId))
                            .subscribeOn(Schedulers.io())
                            .andThen(Single.error<ProfileEntity>(error))
                }
                .doOnSuccess {
                    // The error handler above deletes the profile, credentials and session on an
                    // io thread and then emits the original error, unless a cleanup step fails
                    // first. Because LoggedIn is emitted after that handler, it fires only when
                    // every step succeeded and setRegistrationSkipped has run.
                    AuthAction.LoggedIn(eventId, it.profileId).apply {
                        actions.accept(this)
                        actionChannel.offer(this)
                    }
                }
    }

    /**
     * Errors from socialAuth are mapped by handleLoginError, which also applies the registration
     * status check.
     */
    override fun socialLogin(eventId: Long, type: String, token: String, userId: String, email: String?): Single<ProfileEntity> {
        val login = userApi.socialAuth(eventId, type, token, userId, email)
                .doOnSubscribe { Logger.logFormat("AuthService", "#socialLogin(eventId: %s, type: %s)", eventId, type) }

        return completeLogin(login.handleLoginError(eventId), eventId)
    }

    override fun quickLogin(eventId: Long, profile: ProfileEntity): Single<ProfileEntity> {
        // Stored credentials are looked up under profile.eventId, but the code authorization is
        // sent for the eventId argument. If no credentials are stored, flatMapSingle on the empty
        // Maybe signals NoSuchElementException, and handleLoginError maps it like any other error.
        val login = credentialsStore.fetchAttendeeCredentials(profile.eventId, profile.profileId)
                .flatMapSingle { userApi.authorizeByCode(eventId, profile.profileId, it.token) }
                .doOnSubscribe { Logger.logFormat("AuthService", "#quickLogin(eventId: %s, profileId: %s)", eventId, profile.profileId) }

        return completeLogin(login.handleLoginError(eventId), eventId)
    }

    /**
     * Does not use completeLogin. It fetches the profile with the stored search token, then
     * promotes that token to the event's regular credentials.
     */
    override fun searchLogin(eventId: Long): Single<ProfileEntity> {
        return credentialsStore.fetchSearchCredentials(eventId)
                .doOnSubscribe { Logger.logFormat("AuthService", "#searchLogin(eventId: %s)", eventId) }
                .flatMapSingle { searchCredentials ->
                    eventRepository.getApiToken(eventId).toSingle()
                            .flatMap { userApi.getProfile(it, searchCredentials.token) }
                            .map {
                                it.toProfileEntity(eventId) to it.toTextValueEntities()
                            }
                            .flatMap {
                                val profile = it.first
                                val textValues = it.second
                                // The profile is stored before chownProfile runs. The search
                                // credentials are cleared before the same token is saved as
                                // regular credentials, and the first login time is recorded last.
                                profileRepository.saveProfile(profile)
                                        .andThen(profileRepository.saveTextValues(profile.profileId, textValues))
                                        .andThen(userApi.chownProfile(profile.profileId, searchCredentials.token, deviceId))
                                        .andThen(credentialsStore.clearSearchCredentials(eventId))
                                        .andThen(credentialsStore.saveCredentials(eventId,
                                                CredentialsRepository.Credentials(profile.profileId, searchCredentials.token)))
                                        .andThen(sessionStore.setFirstLoginTime(eventId, profile.profileId))
                                        .toSingleDefault(profile)
                            }
                }
                .doOnSuccess { userStore.setRegistrationSkipped(eventId) }
                .doOnSuccess {
                    // Emitted only after every save and the device binding succeed, and after
                    // setRegistrationSkipped has run.
                    AuthAction.LoggedIn(eventId, it.profileId).apply {
                        actions.accept(this)
                        actionChannel.offer(this)
                    }
                }
                .onErrorResumeNext { error: Throwable ->
                    if (error.isUnauthorizedError()) {
                        // Only an unauthorized error wipes the profile, both kinds of credentials
                        // and the session. The original error is then emitted again.
                        profileRepository.deleteProfile(eventId)
                                .andThen(credentialsStore.clearSearchCredentials(eventId))
                                .andThen(credentialsStore.clearCredentials(eventId))
                                .andThen(sessionStore.clear(eventId))
                                .subscribeOn(Schedulers.io())
                                .andThen(Single.error<ProfileEntity>(error))
                    } else {
                        // Other errors pass through unchanged and leave the stored search
                        // credentials and data as they are.
                        Single.error<ProfileEntity>(error)
                    }
                }
    }

    override fun logout(eventId: Long, silent: Boolean): Completable {
        // The Long in the pair is only a placeholder and is ignored below. Mapping to a nullable
        // profile lets toSingle supply a null default when findProfile is empty.
        return profileRepository.findProfile(eventId)
                .doOnSubscribe { Logger.logFormat("AuthService", "#logout(eventId: %s, silent: %s)", eventId, silent) }
                .map<Pair<Long, ProfileEntity?>> { -1L to it }
                // falls back to an empty profile when none is stored
                .toSingle(-1L to null)
                .flatMapCompletable { (_, profile) ->
                    when {
                        // A stored profile or a silent logout clears credentials, profile and
                        // session. A non-silent logout with no stored profile fails with
                        // UnauthorizedException instead.
                        profile != null || silent -> credentialsStore.clearCredentials(eventId)
                                .andThen(profileRepository.deleteProfile(eventId))
                                .andThen(sessionStore.clear(eventId))
                                .andThen(Completable.fromAction {
                                    // A silent logout with no stored profile clears the data but
                                    // emits no LoggedOut action, because there is no profileId to
                                    // report.
                                    if (profile != null) {
                                        val auth = AuthAction.LoggedOut(eventId, profile.profileId, silent)

                                        actions.accept(auth)
                                        actionChannel.offer(auth)
                                    }
                                })
                        else -> Completable.error(
                                UnauthorizedException(
                                        String.format(
                                                Locale.US,
                                                "User profile was not found in event %d",
                                                eventId
                                        )
                                )
                        )
                    }
                }
    }

    /**
     * Returns false only when the limit is reached, the block is still running and the first
     * failure is still inside the failing window. Example: limit 3, 3 attempts, block 60 s, window
     * 300 s. With the last failure 10 s ago and the first 100 s ago, the result is false; with the
     * first failure 400 s ago, the counters reset and the result is true. This check also writes
     * to preferences.
     */
    override fun isLoginAllowed(screenName: String): Boolean {
        val attempts = getLoginAttemptCount(screenName)

        // Because of the attempts != 0 check, a limit of 0 or less never blocks while no failure
        // is recorded.
        if (attempts != 0L && attempts >= loginPolicy.loginAttemptCount) {
            if (millisToLoginBlockFinished(screenName) > 0) {
                if (System.currentTimeMillis() < getFirstLoginTime(screenName) + loginPolicy.loginFailingDuration) {
                    return false
                } else {
                    // The block is still running, but the window since the first failure has
                    // passed, so a new series of failures starts.
                    setLoginAttemptCount(screenName, 0)
                    setFirstLoginTime(screenName, 0)
                }
            } else {
                // The block has ended, so the count and the first failure time reset. The last
                // failure time is kept.
                setLoginAttemptCount(screenName, 0)
                setFirstLoginTime(screenName, 0)
            }
        }

        return true
    }

    override fun recordLoginAttempt(isSuccess: Boolean, screenName: String, pin: String) {
        // Success resets the count and the first failure time but leaves the last failure time in
        // place.
        if (isSuccess) {
            setLoginAttemptCount(screenName, 0)
            setFirstLoginTime(screenName, 0)
        } else {
            var attempts = getLoginAttemptCount(screenName)
            val time = System.currentTimeMillis()

            // Only the first failure of a series stamps its start time, and isLoginAllowed
            // measures the failing window from that time.
            if (attempts == 0.toLong()) {
                setFirstLoginTime(screenName, time)
            }

            attempts += 1
            setLoginAttemptCount(screenName, attempts)
            setLastLoginTime(screenName, time)
        }
    }

    /**
     * A not-found error becomes the event's own "user not found" text when the event's strings
     * have one. If that text is missing or the lookup fails, the built-in string is used. Every
     * other error becomes the generic API error. Successful responses still pass through
     * requireRegistered.
     */
    private fun Single<AuthResponse>.handleLoginError(eventId: Long): Single<AuthResponse> {
        return this.onErrorResumeNext { error: Throwable ->
            if (error.isNotFoundError()) {
                // prefers the event's own "user not found" text over the built-in one
                tokenApi.currentLocale(eventId).firstOrError()
                        .flatMap { eventStorage.getStrings(eventId, it) }
                        .flatMapMaybe { strings -> Maybe.fromCallable<String> { strings.errors?.userNotFound } }
                        .map { AuthException(AuthError.MessageError(AuthError.Type.UNKNOWN, it)) }
                        .toSingle(AuthException(AuthError.CodeError(AuthError.Type.UNKNOWN, R.string.auth_user_not_found)))
                        .onErrorReturnItem(AuthException(AuthError.CodeError(AuthError.Type.UNKNOWN, R.string.auth_user_not_found)))
                        .flatMap { Single.error<AuthResponse>(it) }
            } else {
                Single.error<AuthResponse>(
                        AuthException(
                                AuthError.CodeError(
                                        AuthError.Type.UNKNOWN,
                                        R.string.error_api
                                )
                        )
                )
            }
        }.requireRegistered()
    }

    /**
     * Only REGISTERED passes. Every other status, including null, becomes an AuthException whose
     * type and string resource match the status.
     */
    private fun Single<AuthResponse>.requireRegistered(): Single<AuthResponse> {
        return flatMap { response ->
            when (response.status) {
                RegistrationStatus.REGISTERED -> Single.just(response)
                RegistrationStatus.PREMODERATION -> Single.error<AuthResponse>(AuthException(
                        AuthError.CodeError(AuthError.Type.MODERATION, R.string.quickstart_error_moderation)
                ))
                RegistrationStatus.DECLINED -> Single.error<AuthResponse>(AuthException(
                        AuthError.CodeError(AuthError.Type.DECLINED, R.string.quickstart_error_declined)
                ))
                RegistrationStatus.UNKNOWN -> Single.error<AuthResponse>(AuthException(
                        AuthError.CodeError(AuthError.Type.UNKNOWN, R.string.error_api)
                ))
                // A null status is handled like UNKNOWN, with the generic API error.
                null -> Single.error<AuthResponse>(AuthException(AuthError.CodeError(AuthError.Type.UNKNOWN, R.string.error_api)))
            }
        }
    }
}
