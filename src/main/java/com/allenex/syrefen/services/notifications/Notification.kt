package com.allenex.syrefen.services.notifications

import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue
import java.util.Date

/**
 * A notification the app shows: a push (alert, web page, poll, chat message, feed post, meeting)
 * or a local reminder (a favourite session, the meeting time settings). MainActivity gets it back
 * in the "notification" extra of the shown notification's tap intent.
 */
sealed class Notification : Parcelable {

    /** The push's id: the shown notification and its stored record carry it. */
    abstract val id: String
    abstract val title: String

    /** The event and the user a push was sent to. */
    @Parcelize
    data class Recipient(val eventId: Long?, val profileId: Long?) : Parcelable

    /** The content (component) a push comes from. */
    @Parcelize
    data class Sender(private val id: String?, private val eventId: Long?) : Parcelable {
        fun id() = id
        fun eventId() = eventId
    }

    @Parcelize
    data class Alert(
        override val id: String,
        override val title: String,
        val content: Content,
        val extra: Marker?
    ) : Notification() {
        @Parcelize
        data class Content(val title: String, val body: String?) : Parcelable

        @Parcelize
        data class Marker(val markerUid: String?) : Parcelable
    }

    @Parcelize
    data class Web(
        override val id: String,
        override val title: String,
        private val sender: Sender?,
        private val page: Page
    ) : Notification() {
        fun senderId() = sender
        fun message() = page

        @Parcelize
        data class Page(val url: String) : Parcelable
    }

    @Parcelize
    data class Poll(
        override val id: String,
        override val title: String,
        private val sender: Sender?,
        private val poll: PollMessage
    ) : Notification() {
        fun senderId() = sender
        fun message() = poll

        @Parcelize
        data class PollMessage(val id: String, val title: String) : Parcelable
    }

    @Parcelize
    data class Chat(
        override val id: String,
        override val title: String,
        val extra: Recipient?,
        val message: Message
    ) : Notification() {
        @Parcelize
        data class Message(
            val uuid: String,
            val attendeeId: Long,
            val senderName: String,
            val avatar: String?,
            val title: String?,
            val text: String,
            val date: Date
        ) : Parcelable {
            val hasTitle: Boolean
                get() = !title.isNullOrEmpty()
        }
    }

    @Parcelize
    data class Feed(
        override val id: String,
        override val title: String,
        val authorId: String,
        val feedInfo: FeedInfo?,
        val content: Content
    ) : Notification() {
        @Parcelize
        data class FeedInfo(val eventId: Long?, val componentId: String?) : Parcelable

        /** [props] go to the feed's React component with its own properties. */
        @Parcelize
        data class Content(val props: Map<String, @RawValue Any>?) : Parcelable
    }

    @Parcelize
    data class Meeting(
        override val id: String,
        override val title: String,
        val extra: Recipient?,
        val payload: Payload
    ) : Notification() {
        @Parcelize
        data class Payload(val meeting: MeetingInfo) : Parcelable

        @Parcelize
        data class MeetingInfo(
            val id: Long,
            val status: String,
            val message: String?,
            val date: Date?,
            val creationDate: Date?,
            val attendee: Attendee,
            val location: Location
        ) : Parcelable

        @Parcelize
        data class Attendee(
            val id: Long,
            val recordId: String,
            val userId: Long,
            val firstName: String,
            val lastName: String,
            val company: String?,
            val position: String?,
            val photo: String?
        ) : Parcelable

        @Parcelize
        data class Location(val id: Long?, val name: String, val details: String?) : Parcelable
    }

    /** A reminder of a favourite session, shortly before it starts. */
    @Parcelize
    data class Session(
        override val id: String,
        override val title: String,
        val message: String,
        val eventId: Long,
        val sessionId: Long
    ) : Notification()

    /** A reminder to set the times the user can meet. */
    @Parcelize
    data class MeetingsTimeSettings(
        override val id: String,
        override val title: String,
        val message: String,
        val eventId: Long,
        val profileId: Long
    ) : Notification()

    companion object {

        /** The push types, as the "type" of a push payload names them. */
        val TYPES = mapOf(
            "alert" to Alert::class.java,
            "web" to Web::class.java,
            "poll" to Poll::class.java,
            "chat" to Chat::class.java,
            "feed" to Feed::class.java,
            "meeting" to Meeting::class.java
        )

        /**
         * Reads a push payload: a JSON object whose "type" names the kind and whose other fields
         * are the notification's. An unknown type gives null.
         */
        fun fromPayload(payload: String): Notification? {
            val gson = Gson()
            val json = gson.fromJson(payload, JsonObject::class.java)
            val type = TYPES[json.get("type")?.asString] ?: return null
            return gson.fromJson(json, type)
        }
    }
}
