package com.allenex.syrefen.auth.service

import com.allenex.syrefen.auth.AuthAction
import com.allenex.syrefen.profile.data.ProfileEntity
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.n_2
import kotlinx.coroutines.flow.b
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

interface AuthService {

    /**
     * Java callers must pass force explicitly, because Kotlin default arguments are not visible to
     * them.
     */
    fun logout(attendeeId: Long, force: Boolean = false): Completable

    fun observeAuthState(): n_2<AuthAction>

    fun loadProfile(attendeeId: Long): Single<ProfileEntity>

    fun saveProfile(attendeeId: Long, profile: ProfileEntity): Single<ProfileEntity>

    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun signInWithPassword(attendeeId: Long, password: String): Single<ProfileEntity>

    /**
     * Name parts are nullable. Login and password are not.
     */
    fun signUp(attendeeId: Long, login: String, password: String,
               firstName: String?, lastName: String?): Single<ProfileEntity>

    fun saveCredentials(authorized: Boolean, login: String, password: String)

    fun isRegistered(login: String): Boolean

    fun findAttendeeId(login: String): Long

    fun authStateFlow(): b<AuthAction>
}
