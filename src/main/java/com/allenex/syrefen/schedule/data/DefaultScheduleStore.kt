/*
 * Writes an event's advertisements and their group and location relations to SQLDelight tables.
 * Every operation is wrapped in a Completable that runs only when subscribed. Each batch insert
 * runs inside one transaction of its matching queries object, so a failing row rolls back the
 * whole batch. Deletes remove rows by event, and advertisements also by locale. The callers decide
 * the order of deletes and inserts.
 */
package com.allenex.syrefen.schedule.data

import com.allenex.syrefen.db.sqldelight.Advertisement2
import com.allenex.syrefen.db.sqldelight.AdvertisementGroupQueries
import com.allenex.syrefen.db.sqldelight.AdvertisementGroupRelation
import com.allenex.syrefen.db.sqldelight.AdvertisementLocationQueries
import com.allenex.syrefen.db.sqldelight.AdvertisementLocationRelation
import com.allenex.syrefen.db.sqldelight.AdvertisementQueries
import io.reactivex.Completable

/**
 * Advertisements repository.
 */
internal class DefaultScheduleStore(
    private val advertisementQueries: AdvertisementQueries,
    private val groupQueries: AdvertisementGroupQueries,
    private val locationQueries: AdvertisementLocationQueries) : ScheduleStore {

    /**
     * An empty list runs an empty transaction and changes nothing.
     */
    override fun insertAdvertisementGroups(relations: List<AdvertisementGroupRelation>) =
        Completable.fromAction { groupQueries.transaction { relations.forEach(groupQueries::insert) } }

    override fun deleteAdvertisementGroupsForEvent(eventId: Long) =
        Completable.fromAction { groupQueries.deleteAll(eventId) }

    /**
     * The queries delete by event and locale only, so the advertisements to keep are deleted too;
     * insertAdvertisements, which follows in the update, writes them again.
     */
    override fun deleteAdvertisementsExcept(advertisementsToKeep: Collection<Long>, eventId: Long, locale: String) =
        Completable.fromAction { advertisementQueries.deleteAll(eventId, locale) }

    override fun insertAdvertisementLocations(relations: List<AdvertisementLocationRelation>) =
        Completable.fromAction { locationQueries.transaction { relations.forEach(locationQueries::insert) } }

    /**
     * Collection<out Advertisement2> accepts a collection of any Advertisement2 subtype.
     */
    override fun insertAdvertisements(advertisements: Collection<out Advertisement2>) =
        Completable.fromAction { advertisementQueries.transaction { advertisements.forEach(advertisementQueries::insert) } }

    override fun deleteAdvertisementLocationsForEvent(eventId: Long) =
        Completable.fromAction { locationQueries.deleteAll(eventId) }
}
