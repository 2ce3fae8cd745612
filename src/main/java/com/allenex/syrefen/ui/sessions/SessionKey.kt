/*
 * Describes the detail screen for one session as a navigation key. createView builds the view
 * through an injected factory and passes it routers that push new keys onto the Flow history taken
 * from the same context, so taps on attendees, tags, locations, maps, links, polls and sign-in
 * prompts each open another screen. The key is written to a Parcel as event id, entity id and
 * title, and SessionKeyCreator reads them back in that order, so the two must change together.
 * Equality and hashing look only at entityId.
 */
package com.allenex.syrefen.ui.sessions

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.syrefen.device.DeviceIdProvider
import com.syrefen.utils.FileSupport
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.attendees.data.AttendeeItem
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.service.AuthNavigator.NavigatorBehaviour
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.favorites.data.FavoritesData
import com.allenex.syrefen.maps.data.MapData
import com.allenex.syrefen.maps.data.MapLocationDetails
import com.allenex.syrefen.polls.data.PollSettings
import com.allenex.syrefen.react.ReactConfig
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.schedule.ui.details.AuthBehaviourFactory
import com.allenex.syrefen.schedule.ui.details.RouterFactory
import com.allenex.syrefen.schedule.ui.details.SessionDetails
import com.allenex.syrefen.schedule.ui.details.info.SessionInfoRouter
import com.allenex.syrefen.schedule.ui.details.info.adapter.attachments.Attachment
import com.allenex.syrefen.schedule.ui.details.polls.PollsListener
import com.allenex.syrefen.schedule.ui.details.questions.AttendeeClickListener
import com.allenex.syrefen.schedule.ui.list.Sessions
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.services.favorites.FavoriteEntityInteractorSession
import com.allenex.syrefen.services.web.WebResource
import com.allenex.syrefen.ui.LocationMapKey
import com.allenex.syrefen.ui.ReactKey
import com.allenex.syrefen.ui.WebKey
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.allenex.syrefen.ui.registration.auth.AuthSourceRouter
import flow.Flow
import java.io.File
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import ru.community.kvalter2017.BuildConfig
import ru.community.kvalter2017.R

class SessionKey(
    private val eventId: Long,
    val entityId: Long,
    private val title: String
) : ViewKey, Parcelable, KoinComponent {
    /**
     * Resolved lazily from Koin on first access, which happens in createView. The field is not
     * written to the Parcel, so a key rebuilt from a Parcel resolves it again the same way.
     */
    private val viewFactory by inject<SessionDetails.ViewFactory>()

    /**
     * Each call builds new router and interactor objects bound to the given context. The
     * favourites interactor gets its dependencies from Koin at call time, plus the device id and
     * this session's event and entity ids.
     */
    override fun createView(context: Context): View =
        viewFactory.create(
            context,
            eventId,
            entityId,
            title,
            detailsFactory = SessionDetailsFactory(context, eventId),
            authNavigationFactory = AuthNavigationFactory(context, eventId),
            favoriteEntityInteractor = FavoriteEntityInteractorSession(
                eventId,
                get<FavoritesData>(),
                get<FavoritesInteractor>(),
                get<SessionsRepository>(),
                get<Analytics>(),
                FavoriteEntityInteractorSession.Source.SESSION,
                get<DeviceIdProvider>().id,
                entityId
            )
        )

    override fun describeContents(): Int = 0

    /**
     * The write order must match the reads in SessionKeyCreator.createFromParcel: two longs, then
     * the title.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(eventId)
        writeLong(entityId)
        writeString(title)
    }

    /**
     * Only entityId is compared, so SessionKey(1, 5, "A") equals SessionKey(2, 5, "B"). hashCode
     * uses the same field, which keeps the equals/hashCode contract. Any object whose class is not
     * exactly SessionKey is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != SessionKey::class.java) return false

        other as SessionKey
        return entityId == other.entityId
    }

    override fun hashCode(): Int = entityId.hashCode()

    /**
     * Gives the details view its routers. Each router holds the owning key's context, and where it
     * needs one, the key's event id.
     */
    private class SessionDetailsFactory(
        private val context: Context,
        private val eventId: Long
    ) : RouterFactory {
        override fun attendeeNavigator(): AttendeeClickListener = AttendeeNavigator(context)

        override fun infoNavigator(): SessionInfoRouter = SessionInfoNavigator(context, eventId)

        override fun pollNavigator(): PollsListener = PollNavigator(context)
    }

    private class AttendeeNavigator(private val context: Context) : AttendeeClickListener {
        override fun onAttendeeClick(attendee: AttendeeItem) {
            // The display name joins whichever of first and last name are non-null with one space:
            // first "Ann" with last null gives "Ann", and both null gives "". The role is fixed to
            // ATTENDEE, unlike showAttendee, which passes on the caller's role.
            Flow.get(context).set(
                AttendeeKey(attendee.eventId, attendee.attendeeId, listOfNotNull(attendee.firstName, attendee.lastName).joinToString(" "), AttendeeRole.ATTENDEE)
            )
        }
    }

    private class SessionInfoNavigator(
        private val context: Context,
        private val eventId: Long
    ) : SessionInfoRouter {
        override fun showAttendee(attendeeId: Long, attendeeName: String, role: AttendeeRole) {
            Flow.get(context).set(AttendeeKey(eventId, attendeeId, attendeeName, role))
        }

        override fun showTag(id: Long) {
            // Tags and locations both open the sessions list key for this event; they differ only
            // in the Sessions.Type filter.
            Flow.get(context).set(SessionsKey(eventId, id, Sessions.Type.TAG))
        }

        override fun showMap(title: String, map: MapData?, location: MapLocationDetails?) {
            Flow.get(context).set(LocationMapKey(eventId, title, map, location))
        }

        override fun showLocation(id: Long) {
            Flow.get(context).set(SessionsKey(eventId, id, Sessions.Type.LOCATION))
        }

        override fun openLink(attachment: Attachment) {
            // An attachment with no URL is ignored without any message.
            val link = attachment.info.url ?: return

            Flow.get(context).set(WebKey(eventId, resource = WebResource(link, attachment.info.title)))
        }

        override fun openFile(attachment: Attachment, file: File) {
            // Without a MIME type nothing happens. The app id and type are passed to
            // FileSupport.isSupported, and when it returns false the user sees an alert whose
            // single OK button just closes it.
            val type = attachment.info.mimeType ?: return

            if (!FileSupport.isSupported(context, file, BuildConfig.APPLICATION_ID, type)) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.session_unsupported_file)
                builder.setPositiveButton(R.string.common_ok, null)
                builder.show()
            }
        }
    }

    private class PollNavigator(private val context: Context) : PollsListener {
        override fun openPoll(title: String, settings: PollSettings) {
            // The poll opens as a React screen under the event id from the poll settings, not this
            // key's event id. The second argument is passed as null.
            Flow.get(context).set(
                ReactKey(
                    settings.eventId,
                    null,
                    ReactConfig(title, settings.path, settings.contentType, settings.viewType, properties = settings.properties)
                )
            )
        }
    }

    private class AuthNavigationFactory(private val context: Context, private val eventId: Long) :
        AuthBehaviourFactory {
        /**
         * Each auth source gets a new AuthSourceRouter bound to this key's context and event id.
         */
        override fun create(authSource: AuthSource): NavigatorBehaviour =
            AuthSourceRouter(context, eventId, authSource)
    }

    companion object {
        @JvmField
        val CREATOR = SessionKeyCreator()
    }

    class SessionKeyCreator : Parcelable.Creator<SessionKey> {
        override fun createFromParcel(source: Parcel): SessionKey =
            SessionKey(source.readLong(), source.readLong(), source.readString()!!)

        override fun newArray(size: Int): Array<SessionKey?> = arrayOfNulls(size)
    }
}
