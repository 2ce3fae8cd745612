package com.allenex.syrefen.schedule.data

import com.allenex.syrefen.db.sqldelight.Advertisement2
import com.allenex.syrefen.db.sqldelight.AdvertisementGroupRelation
import com.allenex.syrefen.db.sqldelight.AdvertisementLocationRelation
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The schedule provider: storing and retrieval of sessions.
 */
interface ScheduleStore {

    /**
     * Updates sessions in the database.
     *
     * @param sessions List of sessions with group and location.
     *
     * @return An asynchronous process without values.
     */
    fun updateSessions(sessions: List<AdvertisementGroupRelation>): Completable

    /**
     * Deletes all sessions for a specified event.
     *
     * @param eventId Event ID.
     *
     * @return An asynchronous process without values.
     */
    fun deleteSessionsForEvent(eventId: Long): Completable

    /**
     * Returns sessions for a specified event.
     *
     * @param eventId Event ID.
     *
     * @return The process of asynchronous receiving of sessions.
     */
    fun loadSessionsForEvent(eventId: Long): Observable<List<Session2.Details>>

    /**
     * Deletes tags for a specified event except tags from some set.
     *
     * @param tagsToKeep Tags to keep.
     * @param eventId Event ID.
     * @param locale Content locale.
     *
     * @return An asynchronous process without values.
     */
    fun deleteTagsExcept(
        tagsToKeep: Collection<Long>,
        eventId: Long,
        locale: String): Completable

    /**
     * Saves the list of sessions and their relations.
     *
     * @param sessions The list of sessions.
     *
     * @return An asynchronous process without values.
     */
    fun insertSessions(
        sessions: List<AdvertisementLocationRelation>): Completable

    /**
     * Save the list of tags.
     *
     * @param tags The list of tags.
     *
     * @return An asynchronous process without values.
     */
    fun insertTags(tags: Collection<out Advertisement2>) : Completable

    /**
     * Deletes sessions for a specified event.
     *
     * @param eventId Event ID.
     *
     * @return An asynchronous process without values.
     */
    fun deleteAllForEvent(eventId: Long) : Completable

    /**
     * Returns sessions for specified groups.
     *
     * @param eventId Event ID.
     * @param locale Content locale.
     * @param groups Identifiers of the groups.
     *
     * @return The process of asynchronous receiving of sessions.
     */
    fun loadSessionsByGroups(
        eventId: Long,
        locale: String,
        groups: List<Long>) : Observable<List<Session2.Details>>

    /**
     * Loads full sessions information for the identifiers.
     *
     * @param eventId Event ID.
     * @param sessionId Session's identifier.
     *
     * @return List of sessions.
     */
    fun loadSessionsByIds(eventId: Long, sessionId: Long): Observable<List<Session2.Details>>
}
