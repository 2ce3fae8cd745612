/*
 * Builds a session's info tab: for each content locale the event emits, five queries read the
 * session's details, speakers, locations, tags and attachments into one SessionInfo. The content
 * view is a scrolling column of padded text rows. It subscribes to info() when attached to a
 * window, queries on the io scheduler and rebuilds the rows on the main thread, then disposes when
 * detached. Taps on location, speaker, tag and attachment rows leave through SessionInfoRouter,
 * the first two by way of openLocation and openSpeaker.
 */
package com.allenex.syrefen.schedule.ui.details.info

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.SessionDetailsResult
import com.allenex.syrefen.db.sqldelight.SessionLocationResult
import com.allenex.syrefen.db.sqldelight.SessionSpeakerResult
import com.allenex.syrefen.db.sqldelight.SessionTagResult
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.maps.data.MapData
import com.allenex.syrefen.maps.data.MapLocationDetails
import com.allenex.syrefen.schedule.R
import com.allenex.syrefen.schedule.ui.details.SessionDetailsTab
import com.syrefen.pager.bindTabView
import com.allenex.syrefen.schedule.ui.details.info.adapter.attachments.Attachment
import com.google.android.material.tabs.TabLayout
import com.syrefen.pager.ConstantTitle
import com.syrefen.pager.PagerTab
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.TimeZone

/**
 * What a session's info tab shows.
 */
data class SessionInfo(
    val details: SessionDetailsResult?,
    val speakers: List<SessionSpeakerResult>,
    val locations: List<SessionLocationResult>,
    val tags: List<SessionTagResult>,
    val attachments: List<Attachment>
)

/**
 * A session's info: time, description, speakers, locations, tags and attachments.
 */
internal class InfoTab(
    private val sessionId: Long,
    private val eventId: Long,
    private val router: SessionInfoRouter
) : SessionDetailsTab(SessionDetailsTab.Type.INFO), KoinComponent {

    /**
     * Both fields are lazy Koin injections, resolved on first use, so the Koin graph must be
     * running before info() is first subscribed.
     */
    private val database: CoreDatabase by inject()
    private val contentInfo: ContentInfo by inject()

    /** Read again whenever the event's content locale changes. */
    fun info(): Observable<SessionInfo> = contentInfo.currentLocale(eventId).map { locale ->
        val queries = database.sessionDetailsQueries()
        // Details are null when no row matches the session and event; the view then shows no time
        // or description but still shows the lists. Each attachment row is mapped to an Attachment
        // that keeps its server id, title, url and mime type.
        SessionInfo(
            queries.sessionDetails(sessionId, eventId, locale).executeAsOneOrNull(),
            queries.sessionDetailsSpeaker(sessionId, locale).executeAsList(),
            queries.sessionDetailsLocation(sessionId, locale).executeAsList(),
            queries.sessionDetailsTag(sessionId, locale, TagVisibility.HIDDEN_IN_SCHEDULE, -1).executeAsList(),
            queries.sessionDetailsAttachment(eventId, sessionId).executeAsList()
                .map { Attachment(it.serverId, Attachment.Info(it.title, it.url, it.mime)) }
        )
    }

    /** A location opens on the map where it has a map or pin, otherwise as the list of its sessions. */
    fun openLocation(location: SessionLocationResult) =
        if (location.mapId != null || location.pinId != null)
            /**
             * Either id may be missing on its own: a location with only a pin passes a null map,
             * and one with only a map passes a null pin.
             */
            router.showMap(location.name, location.mapId?.let(::MapData), location.pinId?.let(::MapLocationDetails))
        else
            router.showLocation(location.serverId)

    /**
     * The name joins whichever of first and last name are present with a space, so a speaker with
     * only a last name gets just that, and one with neither gets an empty string.
     */
    fun openSpeaker(speaker: SessionSpeakerResult) = router.showAttendee(
        speaker.attendeeId,
        listOfNotNull(speaker.firstName, speaker.lastName).joinToString(" "),
        AttendeeRole.SPEAKER
    )

    override fun createView(context: Context, tab: TabLayout.Tab): View = bindTabView(context, tab)

    /**
     * The tab header comes from the shared pager binding; the title is the fixed info string.
     */
    override fun createTitle(context: Context): PagerTab.TitleSource = ConstantTitle(context.getString(R.string.session_info))

    /**
     * rows is the column that every emission empties and refills; row() appends one padded
     * TextView and makes it clickable only when an action is passed.
     */
    override fun createView(context: Context): View {
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        fun row(text: CharSequence, onClick: (() -> Unit)? = null) = rows.addView(TextView(context).apply {
            this.text = text
            // 16 dp converted to pixels through the screen density, e.g. 32 px at density 2.0,
            // with half of that above and below the text.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            onClick?.let { click -> setOnClickListener { click() } }
        })
        return object : ScrollView(context) {
            private var disposable: Disposable? = null

            init {
                addView(rows)
            }

            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                // Each emission clears every row before adding new ones, so a locale change
                // replaces the content instead of appending to it. Re-attaching subscribes again
                // and runs all queries anew.
                disposable = info().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { info ->
                    rows.removeAllViews()
                    info.details?.let { details ->
                        // The event's wall clock, read as GMT, as in the schedule.
                        val time = DateFormat.getTimeFormat(context).apply { timeZone = TimeZone.getTimeZone("GMT") }
                        // Long date, then start and end time, all in the same GMT zone so the day
                        // printed matches the times, e.g. a session stored as 09:30 to 10:15 GMT
                        // shows those clock times on any device.
                        row("${DateFormat.getLongDateFormat(context).apply { timeZone = time.timeZone }.format(details.startDate)} " +
                            "${time.format(details.startDate)}–${time.format(details.endDate)}")
                        details.description?.let { row(it) }
                    }
                    // Locations and tags come first, with no section header of their own.
                    info.locations.forEach { location -> row(location.name) { openLocation(location) } }
                    info.tags.forEach { tag -> row(tag.name) { router.showTag(tag.serverId) } }
                    // The speakers header is added only when there is a speaker, so a session
                    // without speakers shows no empty section.
                    if (info.speakers.isNotEmpty()) row(context.getString(R.string.session_speakers))
                    // Each speaker row is the name, and below it position and company joined by a
                    // comma; when both are missing, that line is dropped rather than left blank.
                    info.speakers.forEach { speaker ->
                        row(listOfNotNull(
                            listOfNotNull(speaker.firstName, speaker.lastName).joinToString(" "),
                            listOfNotNull(speaker.position, speaker.company).joinToString(", ").ifEmpty { null }
                        ).joinToString("\n")) { openSpeaker(speaker) }
                    }
                    if (info.attachments.isNotEmpty()) row(context.getString(R.string.session_attachments))
                    // Every attachment row goes to openLink, whatever its mime type.
                    info.attachments.forEach { attachment -> row(attachment.info.title) { router.openLink(attachment) } }
                }
            }

            override fun onDetachedFromWindow() {
                // Disposing before super stops a late emission from rebuilding rows of a view no
                // longer on screen.
                disposable?.dispose()
                super.onDetachedFromWindow()
            }
        }
    }
}
