package com.allenex.syrefen.schedule.data

import com.allenex.syrefen.db.sqldelight.Session2
import com.allenex.syrefen.db.sqldelight.SessionAttachment
import com.allenex.syrefen.db.sqldelight.SessionGroup
import com.allenex.syrefen.db.sqldelight.SessionHeaderResult
import com.allenex.syrefen.db.sqldelight.SessionLocation
import com.allenex.syrefen.db.sqldelight.SessionSpeaker
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.allenex.syrefen.db.sqldelight.SessionTag
import com.allenex.syrefen.schedule.data.model.Session
import com.allenex.syrefen.schedule.ui.common.data.SessionItem
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * The event's sessions: the lists the schedule shows and the storing of downloaded sessions.
 */
interface SessionsRepository {

    /** The sessions the profile may see, in start time order, again on every change. */
    fun sessions(eventId: Long, deviceId: String): Observable<List<Session>>

    /** The sessions carrying the tag, with the events and fillers the tag filter keeps. */
    fun sessionsForTag(eventId: Long, deviceId: String, tagId: Long): Observable<List<Session>>

    /** The sessions held at the location. */
    fun sessionsForLocation(eventId: Long, deviceId: String, locationId: Long): Observable<List<Session>>

    /** The advertisements the profile's groups are shown in the schedule, in start time order. */
    fun advertisements(eventId: Long): Observable<List<SessionItem.Advertisement>>

    /** The sessions whose title contains [query]. */
    fun searchSessions(eventId: Long, deviceId: String, query: String): Observable<List<Session>>

    /** The sessions this device has favorited. */
    fun sessionRecords(eventId: Long, deviceId: String): Flowable<List<Session>>

    /** How many locations the visible sessions take place in. */
    fun locationCount(eventId: Long): Flowable<Long>

    /** The session's title, image and advanced settings, again on every change. */
    fun getSession(sessionId: Long, eventId: Long): Observable<SessionHeaderResult>

    /** The session's style; empty when the session is not stored. */
    fun getStyle(eventId: Long, sessionId: Long): Maybe<SessionStyle>

    fun deleteSessionsExcept(sessionsToKeep: Collection<Long>, eventId: Long, locale: String): Completable

    fun insertSessions(sessions: Collection<Session2>): Completable

    fun deleteAttachmentsForEvent(eventId: Long): Completable

    fun insertAttachments(attachments: List<SessionAttachment>): Completable

    fun deleteTracksForEvent(eventId: Long): Completable

    fun insertTracks(tracks: List<SessionGroup>): Completable

    fun deleteTagRelationsForEvent(eventId: Long): Completable

    fun insertTagRelations(relations: List<SessionTag>): Completable

    /** Deletes the event's session-tag relations whose tag is not stored for [locale]. */
    fun deleteOrphanTagRelations(eventId: Long, locale: String): Completable

    fun deleteLocationRelationsForEvent(eventId: Long): Completable

    fun insertLocationRelations(relations: List<SessionLocation>): Completable

    fun deleteSpeakersForEvent(eventId: Long): Completable

    fun insertSpeakers(relations: List<SessionSpeaker>): Completable
}
