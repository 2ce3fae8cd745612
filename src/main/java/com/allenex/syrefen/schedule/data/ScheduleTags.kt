package com.allenex.syrefen.schedule.data

import com.allenex.syrefen.db.sqldelight.Tag2 as Tag
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The event's schedule tags and the user's selection of them.
 */
interface ScheduleTags {
    /**
     * Tag is the Tag2 database row, imported here under a shorter name.
     */
    fun tags(eventId: Long): Observable<List<Tag>>
    fun selectedTagsCount(eventId: Long): Observable<Long>
    fun selectedTags(eventId: Long): Observable<List<Tag>>
    fun tag(eventId: Long, tagId: Long): Observable<Tag>
    fun tagsCount(eventId: Long): Observable<Long>
    /**
     * Confirms the whole selection at once from the chosen tag ids.
     */
    fun confirmTagsSelection(eventId: Long, tagIds: Collection<Long>): Completable
    fun deleteTags(eventId: Long): Completable
    /**
     * Deletes the event's tags in the given locale, sparing the ids in tagsToKeep.
     */
    fun deleteAllExcept(tagsToKeep: Collection<Long>, eventId: Long, locale: String): Completable
    fun insertTags(tags: Collection<Tag>): Completable
}
