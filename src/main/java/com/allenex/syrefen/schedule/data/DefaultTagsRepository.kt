/*
 * Serves an event's tags and tag selections from SQLDelight queries as Rx streams tied to the
 * event's current content locale, and writes tag rows and selections. Each read uses switchMap on
 * currentLocale, so a new locale replaces the running query and drops the old one. The writes are
 * Completables, so nothing touches the database until they are subscribed.
 */
package com.allenex.syrefen.schedule.data

import com.allenex.syrefen.db.sqldelight.Tag2 as Tag
import com.allenex.syrefen.db.sqldelight.TagQueries
import com.allenex.syrefen.db.sqldelight.TagSelected
import com.allenex.syrefen.db.sqldelight.TagSelectedQueries
import com.allenex.syrefen.events.ContentInfo
import com.squareup.sqldelight.runtime.rx.asObservable
import com.squareup.sqldelight.runtime.rx.mapToList
import com.squareup.sqldelight.runtime.rx.mapToOne
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Tags repository.
 */
internal class DefaultTagsRepository(
    private val contentInfo: ContentInfo,
    private val tagQueries: TagQueries,
    private val tagSelectedQueries: TagSelectedQueries) : ScheduleTags {

    /**
     * asObservable wraps a live query, so the list is emitted again whenever the tag table
     * changes, not only when the locale changes.
     */
    override fun tags(eventId: Long): Observable<List<Tag>> =
        contentInfo
            .currentLocale(eventId)
            .switchMap { locale -> tagQueries.getTags(eventId, locale, -1).asObservable().mapToList() }

    /**
     * mapToOne emits the single value of the count row.
     */
    override fun selectedTagsCount(eventId: Long) =
        contentInfo
            .currentLocale(eventId)
            .switchMap { locale -> tagSelectedQueries.selectedTagsCount(eventId, locale).asObservable().mapToOne() }

    override fun selectedTags(eventId: Long) =
        contentInfo
            .currentLocale(eventId)
            .switchMap { locale -> tagSelectedQueries.selectedTags(eventId, locale).asObservable().mapToList() }

    override fun tag(eventId: Long, tagId: Long): Observable<Tag> =
        contentInfo
            .currentLocale(eventId)
            .switchMap { locale -> tagQueries.getTag(eventId, tagId, locale).asObservable().mapToOne() }

    override fun tagsCount(eventId: Long): Observable<Long> =
        contentInfo
            .currentLocale(eventId)
            .switchMap { locale -> tagQueries.getTagsCount(eventId, locale).asObservable().mapToOne() }

    /**
     * The input and the stored selection are compared as sets, so order and duplicates do not
     * count. For example, stored {1, 2} and tagIds [2, 1, 1] are equal, and nothing is rewritten.
     */
    override fun confirmTagsSelection(eventId: Long, tagIds: Collection<Long>): Completable =
        contentInfo
            .currentLocale(eventId)
            .firstOrError()
            .flatMapCompletable { locale ->
                Completable.fromAction {
                    // The read, compare and rewrite run in one transaction, so the delete and the
                    // inserts are committed together.
                    tagSelectedQueries.transaction {
                        // Checking the selection for changes
                        if (tagSelectedQueries
                                .selectedTags(eventId, locale)
                                .executeAsList()
                                .map { it.serverId }
                                .toSet() != tagIds.toSet()) {
                            // This clears every selected tag of the event, not only those visible
                            // in this locale.
                            tagSelectedQueries.deleteAll(eventId)
                            tagIds.forEach {
                                tagSelectedQueries.insert(TagSelected.Impl(it, eventId))
                            }
                        }
                    }
                }
            }

    /**
     * This drops the event's selections only. The tag rows themselves stay.
     */
    override fun deleteTags(eventId: Long): Completable =
        Completable.fromAction { tagSelectedQueries.deleteAll(eventId) }

    /**
     * Unlike the reads, the locale here comes from the caller rather than from contentInfo.
     */
    override fun deleteAllExcept(tagsToKeep: Collection<Long>, eventId: Long, locale: String): Completable =
        Completable.fromAction {
            tagQueries.transaction {
                // This removes the event's tags in that locale whose ids are not in tagsToKeep.
                tagQueries.deleteAllExceptTags(eventId, locale, tagsToKeep)
            }
        }

    override fun insertTags(tags: Collection<Tag>) = Completable.fromAction {
        // Each tag is inserted by its own call, without a surrounding transaction in this method.
        tags.forEach(tagQueries::insertTag)
    }
}
