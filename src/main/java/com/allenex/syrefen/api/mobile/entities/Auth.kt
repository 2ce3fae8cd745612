/*
 * Request and response bodies of the mobile sign-in flow. They cover asking for a PIN, signing in
 * with it, with a social account or by quick start, searching for and registering attendees, and
 * device and notification settings. Requests take fields the app fills in. Responses default every
 * field, so the server may leave any of them out.
 */
package com.allenex.syrefen.api.mobile.entities

import java.io.Serializable

data class AuthRequest(val eventId: Long, val pin: String)

/**
 * A sign-in answer: the profile signed in, its token and where its registration stands.
 */
data class AuthResponse(
    val profileId: Long = 0,
    val token: String? = null,
    val status: RegistrationStatus? = null
)

/**
 * status is nullable in both responses, so a missing status reads as null, not UNKNOWN.
 */
enum class RegistrationStatus { REGISTERED, PREMODERATION, DECLINED, UNKNOWN }

data class SendPinRequest(val eventId: Long, val attendeeId: String)

/**
 * Where the PIN went ("sms" or "email") and to which masked address.
 */
data class PinStatus(val sent: Boolean = false, val type: String? = null, val destination: String? = null)

data class SocialAuthRequest(
    val eventId: Long,
    val type: String,
    val token: String,
    val userId: String,
    val socialId: String?
)

data class QuickStartAuthRequest(val eventId: Long, val userId: Long)

data class QuickstartInfo(val firstName: String? = null, val lastName: String? = null, val email: String? = null, val phone: String? = null)

data class AttendeeSearchRequest(val eventId: Long, val query: String)

/**
 * Serializable, so a search hit can be stored or passed as a single object. attendeeId reads 0
 * when absent.
 */
data class ProfileSearchItem(
    val attendeeId: Long = 0,
    val firstName: String? = null,
    val lastName: String? = null,
    val company: String? = null,
    val image: String? = null
) : Serializable

data class RegistrationRequest(
    val eventId: Long,
    val firstName: String?,
    val lastName: String?,
    val phone: String?,
    val email: String?,
    val attendeeId: Long?
)

data class RegistrationResponse(val attendeeId: Long? = null, val status: RegistrationStatus? = null)

data class DeviceId(val deviceId: String)

data class ConfirmNotificationRequest(val id: String, val eventId: Long, val userId: Long)

data class NotificationsSettings(val phone: Boolean = false, val email: Boolean = false, val push: Boolean = false)
