/*
 * Turns server session entities into database rows for one event and content locale: the session
 * rows and, through separate calls, their attachment, group, tag, location and speaker rows.
 * Session and attachment rows get a composite id built from the server id, event and locale, and
 * they keep the server id. Relation rows link by the session's server id and the event only. The
 * relation methods skip only sessions without an id, so they also build rows for a session that
 * asDbEntities drops for a missing title or date.
 */
package com.allenex.syrefen.mapping.db

import com.allenex.syrefen.api.content.entities.Session
import com.allenex.syrefen.db.sqldelight.EntityKeys
import com.allenex.syrefen.db.sqldelight.Session2
import com.allenex.syrefen.db.sqldelight.SessionAdvancedSettings
import com.allenex.syrefen.db.sqldelight.SessionAttachment
import com.allenex.syrefen.db.sqldelight.SessionGroup
import com.allenex.syrefen.db.sqldelight.SessionLocation
import com.allenex.syrefen.db.sqldelight.SessionSpeaker
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.allenex.syrefen.db.sqldelight.SessionTag
import java.util.EnumSet

/**
 * The sessions of UpdatedContent.json to session rows and their relation rows. A session without
 * an id, title or dates is dropped; the order of a session's tags, locations and speakers is kept.
 */
object SessionMapper {

    fun asDbEntities(sessions: List<Session>, eventId: Long, locale: String): List<Session2> =
        sessions.mapNotNull { session ->
            val id = session.id ?: return@mapNotNull null
            // Each return@mapNotNull inside the arguments drops the whole session when that field
            // is null. A style of "event" maps to EVENT, "break" or "filler" to FILLER, and
            // anything else, null included, to REPORT.
            Session2.Impl(
                id = EntityKeys.compositeKey(id, eventId, locale),
                serverId = id,
                eventId = eventId,
                contentLocale = locale,
                title = session.title ?: return@mapNotNull null,
                startDate = session.startDate ?: return@mapNotNull null,
                startDateUtc = session.startDateUtc ?: return@mapNotNull null,
                endDate = session.endDate ?: return@mapNotNull null,
                endDateUtc = session.endDateUtc ?: return@mapNotNull null,
                icon = session.icon,
                thumbnail = session.thumbnail,
                image = session.image,
                description = session.description,
                style = when (session.style) {
                    "event" -> SessionStyle.EVENT
                    "break", "filler" -> SessionStyle.FILLER
                    else -> SessionStyle.REPORT
                },
                advancedSettings = EnumSet.noneOf(SessionAdvancedSettings::class.java).apply {
                    val mask = session.advancedSettings ?: 0L
                    // Bit n of the mask selects the constant with ordinal n, so the declaration
                    // order fixes the mapping. Mask 5 (binary 101) gives ordinals 0 and 2, null
                    // gives an empty set, and bits past the last constant are ignored.
                    SessionAdvancedSettings.values().filter { mask and (1L shl it.ordinal) != 0L }.forEach { add(it) }
                }
            )
        }

    fun toAttachmentDbEntities(sessions: List<Session>, eventId: Long, locale: String): List<SessionAttachment> =
        sessions.filter { it.id != null }.flatMap { session ->
            session.attachments.mapNotNull { attachment ->
                val id = attachment.id ?: return@mapNotNull null
                // An attachment without an id or title is dropped; sessionId holds the session's
                // server id, not its composite id.
                SessionAttachment.Impl(
                    id = EntityKeys.compositeKey(id, eventId, locale),
                    serverId = id,
                    eventId = eventId,
                    sessionId = session.id!!,
                    size = attachment.size,
                    title = attachment.title ?: return@mapNotNull null,
                    mime = attachment.mime,
                    url = attachment.url
                )
            }
        }

    /**
     * Group links carry no order column: one row per group id.
     */
    fun toTrackRelationDbEntities(sessions: List<Session>, eventId: Long): List<SessionGroup> =
        sessions.filter { it.id != null }.flatMap { session ->
            session.groupIds.map { SessionGroup.Impl(eventId, session.id!!, it) }
        }

    /**
     * The order is the list index, so tagIds [7, 3] give (7, 0) and (3, 1).
     */
    fun toTagRelationDbEntities(sessions: List<Session>, eventId: Long): List<SessionTag> =
        sessions.filter { it.id != null }.flatMap { session ->
            session.tagIds.mapIndexed { order, tagId -> SessionTag.Impl(eventId, session.id!!, tagId, order.toLong()) }
        }

    fun toLocationRelationDbEntities(sessions: List<Session>, eventId: Long): List<SessionLocation> =
        sessions.filter { it.id != null }.flatMap { session ->
            session.locationIds.mapIndexed { order, locationId -> SessionLocation.Impl(eventId, session.id!!, locationId, order.toLong()) }
        }

    fun toSpeakerRelationDbEntities(sessions: List<Session>, eventId: Long): List<SessionSpeaker> =
        sessions.filter { it.id != null }.flatMap { session ->
            session.speakerIds.mapIndexed { order, attendeeId -> SessionSpeaker.Impl(eventId, session.id!!, attendeeId, order.toLong()) }
        }
}
