/*
 * Implements UserApi as a thin adapter over MobileApi: most methods wrap their arguments in a
 * request entity and return MobileApi's Single or Completable unchanged. Two methods add their own
 * steps. signRequest signs the event id joined with the pin and sends failures through
 * PinErrorMapper. uploadAvatar chains AvatarPartMapper, the upload call and ImageUrlMapper, so a
 * file path comes back as an image URL. The injected MobileApi is the only field.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.mobile.entities.AttendeeSearchRequest
import com.allenex.syrefen.api.mobile.entities.AuthRequest
import com.allenex.syrefen.api.mobile.entities.AuthResponse
import com.allenex.syrefen.api.mobile.entities.ConfirmNotificationRequest
import com.allenex.syrefen.api.mobile.entities.DeviceId
import com.allenex.syrefen.api.mobile.entities.NotificationsSettings
import com.allenex.syrefen.api.mobile.entities.PinStatus
import com.allenex.syrefen.api.mobile.entities.Profile
import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.api.mobile.entities.QuickStartAuthRequest
import com.allenex.syrefen.api.mobile.entities.QuickstartInfo
import com.allenex.syrefen.api.mobile.entities.RegistrationRequest
import com.allenex.syrefen.api.mobile.entities.RegistrationResponse
import com.allenex.syrefen.api.mobile.entities.SendPinRequest
import com.allenex.syrefen.api.mobile.entities.SocialAuthRequest
import com.allenex.syrefen.encodeSignature
import com.allenex.syrefen.sign
import io.reactivex.Completable
import io.reactivex.Single
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

class MobileApiRepository constructor(private val mobileApi: MobileApi) : UserApi {

    // auth related requests

    override fun sendPin(eventId: Long, attendeeId: String): Single<PinStatus> {
        // The event id and attendee id are packed into a SendPinRequest body.
        return mobileApi.sendPin(SendPinRequest(eventId, attendeeId))
    }

    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    override fun signRequest(eventId: Long, pin: String): Single<AuthResponse> {
        // the request carries a signature computed over the event id and pin
        return mobileApi.authenticate(
            signature = sign(eventId.toString() + pin, "SIGNING_KEY_PLACEHOLDER").encodeSignature(),
            request = AuthRequest(eventId, pin)
        ).onErrorResumeNext(PinErrorMapper)
    }

    override fun deleteAvatar(): Completable {
        return mobileApi.deleteAvatar()
    }

    override fun uploadAvatar(avatarPath: String): Single<String> {
        // Starting from Single.just puts the path-to-part mapping inside the stream. An exception
        // thrown while building the part therefore reaches subscribers as an onError, not as a
        // throw from this method.
        return Single.just(avatarPath)
            .map(AvatarPartMapper)
            .flatMap(mobileApi::uploadAvatar)
            .map(ImageUrlMapper)
    }

    override fun getQuickstartInfo(eventId: Long, userId: Long, token: String): Single<QuickstartInfo> {
        // userId is passed twice, in the first and last positions, to fit MobileApi's parameter
        // list; eventId goes third.
        return mobileApi.getQuickstartInfo(userId, token, eventId, userId)
    }

    override fun clearSession(): Completable {
        // Ending the session is done by withdrawing the profile on the server.
        return mobileApi.withdrawProfile()
    }

    override fun getProfile(apiToken: String, authToken: String): Single<Profile> {
        return mobileApi.getProfile(apiToken, authToken)
    }

    override fun getProfileForEvent(apiToken: String, authToken: String, profileId: Long): Single<Profile> {
        // Uses the same MobileApi call as getProfile, with the added profileId to pick a specific
        // profile.
        return mobileApi.getProfile(apiToken, authToken, profileId)
    }

    override fun updateProfile(apiToken: String, changes: List<Profile.ValueChange>): Single<Profile> {
        return mobileApi.updateProfile(apiToken, changes)
    }

    override fun searchProfiles(eventId: Long, query: String): Single<List<ProfileSearchItem>> {
        // The search is scoped to one event by putting eventId in the request body alongside the
        // query.
        return mobileApi.searchAttendees(AttendeeSearchRequest(eventId, query))
    }

    override fun register(request: RegistrationRequest): Single<RegistrationResponse> {
        return mobileApi.register(request)
    }

    override fun socialAuth(
        eventId: Long,
        type: String,
        token: String,
        userId: String,
        socialId: String?
    ): Single<AuthResponse> {
        // socialId is nullable and is passed through as is.
        return mobileApi.socialAuth(
            SocialAuthRequest(
                eventId = eventId,
                type = type,
                token = token,
                userId = userId,
                socialId = socialId
            )
        )
    }

    override fun getNotificationsSettings(): Single<NotificationsSettings> {
        return mobileApi.getNotificationSettings()
    }

    override fun saveNotificationsSettings(settings: NotificationsSettings): Completable {
        return mobileApi.updateNotificationSettings(settings)
    }

    override fun authorizeByCode(
        eventId: Long,
        userId: Long,
        token: String
    ): Single<AuthResponse> {
        // userId goes both as a separate argument and inside the QuickStartAuthRequest body along
        // with eventId.
        return mobileApi.quickStartAuth(userId, token, QuickStartAuthRequest(eventId, userId))
    }

    override fun chownProfile(profileId: Long, token: String, deviceId: String): Completable {
        // The raw device id string is wrapped in a DeviceId body.
        return mobileApi.chownProfile(profileId, token, DeviceId(deviceId))
    }

    override fun registerPushToken(notificationId: String, eventId: Long, userId: Long): Completable {
        // Registering the push token goes through MobileApi's confirmNotification call, with the
        // notification id, event id and user id in one request body.
        return mobileApi.confirmNotification(ConfirmNotificationRequest(notificationId, eventId, userId))
    }
}
