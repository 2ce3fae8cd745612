/*
 * Declares user and profile operations: registration, code-based, social and signed authorization,
 * profile reads and edits, avatar and push-token handling, notification settings and session
 * clearing. Calls that yield data return Single, and calls without a result return Completable.
 * Several calls take no token or ids in their signature.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.mobile.entities.AuthResponse
import com.allenex.syrefen.api.mobile.entities.NotificationsSettings
import com.allenex.syrefen.api.mobile.entities.PinStatus
import com.allenex.syrefen.api.mobile.entities.Profile
import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.api.mobile.entities.QuickstartInfo
import com.allenex.syrefen.api.mobile.entities.RegistrationRequest
import com.allenex.syrefen.api.mobile.entities.RegistrationResponse
import io.reactivex.Completable
import io.reactivex.Single
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

/**
 * Most calls identify events and profiles by Long ids, but socialAuth takes userId and sendPin
 * takes profileId as a String, so callers must convert.
 */
interface UserApi {

    fun getQuickstartInfo(eventId: Long, profileId: Long, token: String): Single<QuickstartInfo>

    /**
     * Success is signalled only by completion, since no value comes back.
     */
    fun chownProfile(profileId: Long, token: String, deviceId: String): Completable

    fun register(registrationForm: RegistrationRequest): Single<RegistrationResponse>

    fun searchProfiles(eventId: Long, nameToSearch: String): Single<List<ProfileSearchItem>>

    fun authorizeByCode(eventId: Long, profileId: Long, code: String): Single<AuthResponse>

    /**
     * socialId is nullable, unlike the other identifiers in this interface.
     */
    fun socialAuth(eventId: Long,
               type: String,
               token: String,
               userId: String,
               socialId: String?
    ): Single<AuthResponse>

    /**
     * Both profile reads take two separate tokens, apiToken and authToken. The per-event variant
     * adds a profileId.
     */
    fun getProfile(apiToken: String, authToken: String): Single<Profile>

    fun getProfileForEvent(apiToken: String, authToken: String, profileId: Long): Single<Profile>

    /**
     * Uploads the image at avatarPath as the avatar; the stored image URL comes back as a String.
     */
    fun uploadAvatar(avatarPath: String): Single<String>

    fun sendPin(eventId: Long, profileId: String): Single<PinStatus>

    /**
     * The changes are sent as a list of Profile.ValueChange, and the updated Profile is emitted.
     */
    fun updateProfile(token: String, changes: List<Profile.ValueChange>): Single<Profile>

    fun deleteAvatar(): Completable

    fun registerPushToken(token: String, eventId: Long, profileId: Long): Completable

    fun getNotificationsSettings(): Single<NotificationsSettings>

    fun saveNotificationsSettings(settings: NotificationsSettings): Completable

    fun clearSession(): Completable

    /**
     * This is the only method declaring checked signing-related exceptions, so Java callers must
     * handle them. It authorizes from an event id and pin code alone, with no profile id.
     */
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun signRequest(eventId: Long, pinCode: String): Single<AuthResponse>
}
