/*
 * Sets out the authentication contract. PIN, social, quick and search login each yield a
 * ProfileEntity as an Rx Single, and logout is a Completable per event. Auth state is exposed both
 * as an Rx Observable and as a coroutine Flow. Login attempts are recorded and checked by screen
 * name, alongside a remaining block time.
 */
package com.allenex.syrefen.auth.service

import com.allenex.syrefen.auth.AuthAction
import com.allenex.syrefen.profile.data.ProfileEntity
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

interface AuthService {

    /**
     * Java callers must pass silent explicitly, because Kotlin default arguments are not visible to
     * them.
     */
    fun logout(eventId: Long, silent: Boolean = false): Completable

    fun observeAuthState(): Observable<AuthAction>

    /**
     * Kotlin does not enforce checked exceptions, so this annotation is what tells Java callers to
     * handle them.
     */
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun login(eventId: Long, pin: String): Single<ProfileEntity>

    fun millisToLoginBlockFinished(screenName: String): Long

    fun socialLogin(eventId: Long, type: String, token: String, userId: String, email: String?): Single<ProfileEntity>

    fun quickLogin(eventId: Long, profile: ProfileEntity): Single<ProfileEntity>

    fun searchLogin(eventId: Long): Single<ProfileEntity>

    fun recordLoginAttempt(isSuccess: Boolean, screenName: String, pin: String)

    fun isLoginAllowed(screenName: String): Boolean

    fun authStateFlow(): Flow<AuthAction>
}
