/*
 * Declares the mobile backend's HTTP endpoints as a Retrofit interface. Most calls return an
 * RxJava Single that decodes the response body, or a Completable that only signals success or
 * failure; getAttendees is instead a suspend function that returns its list directly. No
 * credentials are held here: each caller passes them per request as an X-API-Token header, an
 * Authorization plus X-User-Id pair, or an X-Signature, and many endpoints take none. Sync calls
 * follow one pattern of a since string with optional count, offset and includeDeleted filters.
 */
package com.allenex.syrefen.api.mobile

import com.allenex.syrefen.api.mobile.entities.Attendee
import com.allenex.syrefen.api.mobile.entities.AttendeeSearchRequest
import com.allenex.syrefen.api.mobile.entities.AuthRequest
import com.allenex.syrefen.api.mobile.entities.AuthResponse
import com.allenex.syrefen.api.mobile.entities.ConfirmNotificationRequest
import com.allenex.syrefen.api.mobile.entities.DeviceId
import com.allenex.syrefen.api.mobile.entities.EventContentInfo
import com.allenex.syrefen.api.mobile.entities.EventSearchResult
import com.allenex.syrefen.api.mobile.entities.EventTime
import com.allenex.syrefen.api.mobile.entities.Events
import com.allenex.syrefen.api.mobile.entities.Image
import com.allenex.syrefen.api.mobile.entities.MeetingDate
import com.allenex.syrefen.api.mobile.entities.MeetingDuration
import com.allenex.syrefen.api.mobile.entities.MeetingIntervals
import com.allenex.syrefen.api.mobile.entities.MeetingLocation
import com.allenex.syrefen.api.mobile.entities.MeetingLocations
import com.allenex.syrefen.api.mobile.entities.MeetingScheduledIntervals
import com.allenex.syrefen.api.mobile.entities.MeetingUnavailableIntervals
import com.allenex.syrefen.api.mobile.entities.Meetings
import com.allenex.syrefen.api.mobile.entities.MeetingsAvailability
import com.allenex.syrefen.api.mobile.entities.NotificationsSettings
import com.allenex.syrefen.api.mobile.entities.PinStatus
import com.allenex.syrefen.api.mobile.entities.Poll
import com.allenex.syrefen.api.mobile.entities.Profile
import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.api.mobile.entities.Question
import com.allenex.syrefen.api.mobile.entities.QuestionLike
import com.allenex.syrefen.api.mobile.entities.QuestionsCount
import com.allenex.syrefen.api.mobile.entities.QuickStartAuthRequest
import com.allenex.syrefen.api.mobile.entities.QuickstartInfo
import com.allenex.syrefen.api.mobile.entities.RegistrationRequest
import com.allenex.syrefen.api.mobile.entities.RegistrationResponse
import com.allenex.syrefen.api.mobile.entities.SendPinRequest
import com.allenex.syrefen.api.mobile.entities.SocialAuthRequest
import com.allenex.syrefen.api.mobile.entities.operations.FavoritesRequest
import com.allenex.syrefen.api.mobile.entities.operations.FavoritesResponse
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCoordinateRequest
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCoordinateResponse
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateRequest
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateResponse
import com.allenex.syrefen.api.mobile.entities.operations.MeetingDaysIntervalsRequestSend
import com.allenex.syrefen.api.mobile.entities.operations.MeetingsCancelResponse
import com.allenex.syrefen.api.mobile.entities.operations.QuestionsLikesRequest
import com.allenex.syrefen.api.mobile.entities.operations.QuestionsLikesResponse
import com.allenex.syrefen.api.mobile.entities.operations.QuestionsRequest
import com.allenex.syrefen.api.mobile.entities.operations.QuestionsResponse

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API service for the mobile backend using Retrofit.
 */
interface MobileApi {
    /**
     * Retrofit URL-encodes eventPublicId into the path. Kotlin callers that omit version send
     * version=v6, while Java callers must pass it because the default exists only in Kotlin.
     */
    @GET("api/events/contentUrl/{eventPublicId}")
    fun contentInfo(
        @Path("eventPublicId") eventPublicId: String,
        @Query("locale") locale: String,
        @Query("version") version: String = "v6"
    ): Single<EventContentInfo>

    /**
     * Only the X-API-Token header goes with this request.
     */
    @GET("api/mobile/events/currentTime")
    fun getEventTime(@Header("X-API-Token") token: String): Single<EventTime>

    /**
     * The caller computes the X-Signature value, and it is sent unchanged as a header alongside
     * the AuthRequest JSON body.
     */
    @POST("api/mobile/auth")
    fun authenticate(
        @Header("X-Signature") signature: String,
        @Body request: AuthRequest
    ): Single<AuthResponse>

    /**
     * register, sendPin and socialAuth carry no credential headers; only the JSON body goes with
     * each request.
     */
    @POST("api/mobile/auth/register")
    fun register(@Body request: RegistrationRequest): Single<RegistrationResponse>

    @POST("api/mobile/auth/sendPin")
    fun sendPin(@Body request: SendPinRequest): Single<PinStatus>

    @POST("api/mobile/auth/social")
    fun socialAuth(@Body request: SocialAuthRequest): Single<AuthResponse>

    /**
     * Shares its path with quickStartAuth: this GET sends eventId and attendeeId as query
     * parameters, while the POST sends a QuickStartAuthRequest body. Both need the X-User-Id and
     * Authorization headers.
     */
    @GET("api/mobile/auth/quickStart")
    fun getQuickstartInfo(
        @Header("X-User-Id") userId: Long,
        @Header("Authorization") token: String,
        @Query("eventId") eventId: Long,
        @Query("attendeeId") attendeeId: Long
    ): Single<QuickstartInfo>

    @POST("api/mobile/auth/quickStart")
    fun quickStartAuth(
        @Header("X-User-Id") userId: Long,
        @Header("Authorization") token: String,
        @Body request: QuickStartAuthRequest
    ): Single<AuthResponse>

    /**
     * Sends no credential headers and decodes a bare JSON array of matches into a List.
     */
    @POST("api/mobile/auth/search")
    fun searchAttendees(@Body request: AttendeeSearchRequest): Single<List<ProfileSearchItem>>

    /**
     * Overloaded with the next method on the same path; Kotlin picks this one when three arguments
     * are given, adding X-User-Id to the two other headers.
     */
    @GET("api/mobile/v2/profile")
    fun getProfile(
        @Header("X-API-Token") token: String, @Header("Authorization") authorization: String,
        @Header("X-User-Id") userId: Long
    ): Single<Profile>

    /**
     * Two-header variant of getProfile; the Authorization value is sent exactly as passed, so any
     * encoding is up to the caller.
     */
    @GET("api/mobile/v2/profile")
    fun getProfile(
        @Header("X-API-Token") token: String, @Header("Authorization") base64Auth: String
    ): Single<Profile>

    /**
     * Serializes the DeviceId as the JSON body; being a Completable, it reports only success or
     * failure.
     */
    @POST("api/mobile/profile/chown")
    fun chownProfile(
        @Header("X-User-Id") userId: Long, @Header("Authorization") token: String,
        @Body deviceId: DeviceId
    ): Completable

    /**
     * Sends only a list of value changes rather than a whole profile, and the reply is decoded as
     * a full Profile.
     */
    @PUT("api/mobile/v2/profile")
    fun updateProfile(
        @Header("X-API-Token") token: String,
        @Body valueChanges: List<Profile.ValueChange>
    ): Single<Profile>

    /**
     * Declares no headers, parameters or body.
     */
    @PUT("api/mobile/profile/withdraw")
    fun withdrawProfile(): Completable

    @Multipart
    @PUT("api/mobile/profile/avatar")
    fun uploadAvatar(@Part avatar: MultipartBody.Part): Single<Image>

    /**
     * Retrofit writes the Boolean into the fromNow query as true or false.
     */
    @GET("api/mobile/networkingV2/time")
    fun getMeetingIntervals(@Query("fromNow") meetingDate: Boolean): Single<MeetingIntervals>

    /**
     * Runs as a coroutine call instead of through RxJava. Retrofit drops null count or offset from
     * the URL, so count=50 with offset=null sends only count=50 beside since, eventId and locale.
     */
    @GET("api/mobile/v2/attendees")
    suspend fun getAttendees(
        @Header("X-API-Token") token: String, @Query("since") since: String,
        @Query("eventId") eventId: Long, @Query("locale") locale: String,
        @Query("count") count: Long?, @Query("offset") offset: Long?
    ): List<Attendee>

    @GET("api/mobile/networkingV2/time/isMeetingDaysAvailable")
    fun getMeetingsAvailability(): Single<MeetingsAvailability>

    /**
     * This call and the next two each read one user's data, chosen only by the userId query.
     */
    @GET("api/mobile/networkingV2/time/userDisabledTime")
    fun getUserUnavailableIntervals(@Query("userId") userId: Long): Single<MeetingUnavailableIntervals>

    /**
     * Same path as updateUserEnabledTime: the GET returns MeetingIntervals, while the POST sends a
     * MeetingDaysIntervalsRequestSend.
     */
    @GET("api/mobile/networkingV2/time/userEnabledTime")
    fun getUserEnabledTime(@Query("userId") userId: Long): Single<MeetingIntervals>

    @GET("api/mobile/networkingV2/time/userBookedTimeByDays")
    fun getUserBookedTimeByDays(@Query("userId") userId: Long): Single<MeetingScheduledIntervals>

    @GET("api/mobile/networkingV2/time/minTimeSlotInMinutes")
    fun getMinTimeSlot(): Single<MeetingDuration>

    /**
     * Completable, so nothing but success or failure comes back.
     */
    @POST("api/mobile/notifications/confirmation")
    fun confirmNotification(@Body request: ConfirmNotificationRequest): Completable

    @GET("api/mobile/profile/notificationSettings")
    fun getNotificationSettings(): Single<NotificationsSettings>

    /**
     * PUT with the same NotificationsSettings type that the GET above returns, sent whole as the
     * JSON body.
     */
    @PUT("api/mobile/profile/notificationSettings")
    fun updateNotificationSettings(@Body settings: NotificationsSettings): Completable

    @POST("api/mobile/networkingV2/time/userEnabledTime")
    fun updateUserEnabledTime(@Body request: MeetingDaysIntervalsRequestSend): Completable

    /**
     * Retrofit URL-encodes the since value and sends it otherwise unchanged.
     */
    @GET("api/mobile/favorites")
    fun getFavorites(@Query("since") since: String): Single<FavoritesResponse>

    /**
     * POST to the same path as getFavorites; its reply decodes as the same FavoritesResponse type.
     */
    @POST("api/mobile/favorites")
    fun postFavorites(@Body request: FavoritesRequest): Single<FavoritesResponse>

    /**
     * Null count, offset or includeDeleted are left out of the query. For example,
     * includeDeleted=true adds includeDeleted=true to the URL, while null adds nothing.
     */
    @GET("api/mobile/v3/questions")
    fun getQuestions(
        @Header("X-API-Token") token: String,
        @Query("since") since: String,
        @Query("count") count: Long?,
        @Query("offset") offset: Long?,
        @Query("includeDeleted") includeDeleted: Boolean?
    ): Single<List<Question>>

    /**
     * Kotlin callers may omit endDateTime; the default null means only startDateTime is sent.
     */
    @GET("api/mobile/networkingV2/places/availablePlaces")
    fun meetingAvailableLocations(@Query("startDateTime") startDateTime: String, @Query("endDateTime") endDateTime: String? = null): Single<MeetingLocations>

    /**
     * Sends the meeting id as a query parameter on a GET request, and the reply decodes as
     * MeetingsCancelResponse.
     */
    @GET("api/mobile/networkingV2/meetings/cancel")
    fun cancelMeeting(@Query("id") id: Long): Single<MeetingsCancelResponse>

    /**
     * Unlike the other networkingV2 calls, this one takes the X-User-Id and Authorization headers
     * directly.
     */
    @GET("api/mobile/networkingV2/meetings")
    fun getMeetings(@Header("X-User-Id") userId: Long, @Header("Authorization") token: String): Single<Meetings>

    @GET("api/mobile/networkingV2/places")
    fun getPlaces(): Single<MeetingLocations>

    @GET("api/mobile/networkingV2/places/suggestPlace")
    fun suggestPlace(): Single<MeetingLocation>

    /**
     * A null placeId is dropped from the query, leaving only userFromId and userToId.
     */
    @GET("api/mobile/networkingV2/time/suggestTime")
    fun suggestMeetingTime(@Query("userFromId") userFromId: Long, @Query("userToId") userToId: Long, @Query("placeId") placeId: Long?): Single<MeetingDate>

    @POST("api/mobile/networkingV2/meetings/coordinate")
    fun coordinateMeeting(@Body request: MeetingCoordinateRequest): Single<MeetingCoordinateResponse>

    @POST("api/mobile/networkingV2/meetings/create")
    fun createMeeting(@Body request: MeetingCreateRequest): Single<MeetingCreateResponse>

    /**
     * DELETE on the same avatar path that uploadAvatar uses with PUT.
     */
    @DELETE("api/mobile/profile/avatar")
    fun deleteAvatar(): Completable

    /**
     * Each of the five v3 question calls requires the X-API-Token header.
     */
    @POST("api/mobile/v3/questions")
    fun postQuestions(
        @Header("X-API-Token") token: String,
        @Body request: QuestionsRequest
    ): Single<QuestionsResponse>

    @POST("api/mobile/v3/questions/likes")
    fun postQuestionLikes(
        @Header("X-API-Token") token: String,
        @Body request: QuestionsLikesRequest
    ): Single<QuestionsLikesResponse>

    /**
     * Same path as postQuestionLikes; this GET pages with since, count and offset and omits any
     * null filter from the query.
     */
    @GET("api/mobile/v3/questions/likes")
    fun getQuestionLikes(
        @Header("X-API-Token") token: String,
        @Query("since") since: String,
        @Query("count") count: Long?,
        @Query("offset") offset: Long?,
        @Query("includeDeleted") includeDeleted: Boolean?
    ): Single<List<QuestionLike>>

    /**
     * The eventId argument is sent under the query name applicationId, and it is a String here
     * while the other calls take eventId as a Long.
     */
    @GET("api/mobile/v3/questions/count")
    fun getQuestionsCount(
        @Header("X-API-Token") token: String,
        @Query("applicationId") eventId: String,
        @Query("since") since: String,
        @Query("includeDeleted") includeDeleted: Boolean?
    ): Single<QuestionsCount>

    /**
     * A null sessionId is omitted, so the request then carries only eventId and since.
     */
    @GET("api/mobile/polls/all")
    fun getPolls(
        @Query("eventId") eventId: Long,
        @Query("sessionId") sessionId: Long?,
        @Query("since") since: String
    ): Single<List<Poll>>

    /**
     * A null image is left out of the query.
     */
    @GET("api/mobile/multievent/v2")
    fun getEvents(
        @Query("appPublicId") appPublicId: String,
        @Query("locale") locale: String,
        @Query("image") image: String?
    ): Single<Events>

    /**
     * The search text is URL-encoded into the query, and X-Signature is sent exactly as supplied,
     * as in authenticate.
     */
    @GET("api/mobile/multievent/v2/search")
    fun searchEvents(
        @Header("X-Signature") signature: String,
        @Query("appPublicId") appPublicId: String,
        @Query("locale") locale: String,
        @Query("search") search: String
    ): Single<EventSearchResult>
}
