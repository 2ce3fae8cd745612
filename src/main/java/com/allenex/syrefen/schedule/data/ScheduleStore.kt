package com.allenex.syrefen.schedule.data

import com.allenex.syrefen.db.sqldelight.Advertisement2
import com.allenex.syrefen.db.sqldelight.AdvertisementGroupRelation
import com.allenex.syrefen.db.sqldelight.AdvertisementLocationRelation
import io.reactivex.Completable

/**
 * The schedule's advertisements provider: storing of advertisements and their relations.
 */
interface ScheduleStore {

    /**
     * Saves the advertisements' group relations.
     *
     * @param relations Advertisements with groups.
     *
     * @return An asynchronous process without values.
     */
    fun insertAdvertisementGroups(relations: List<AdvertisementGroupRelation>): Completable

    /**
     * Deletes all advertisement group relations for a specified event.
     *
     * @param eventId Event ID.
     *
     * @return An asynchronous process without values.
     */
    fun deleteAdvertisementGroupsForEvent(eventId: Long): Completable

    /**
     * Deletes advertisements for a specified event except advertisements from some set.
     *
     * @param advertisementsToKeep Advertisements to keep.
     * @param eventId Event ID.
     * @param locale Content locale.
     *
     * @return An asynchronous process without values.
     */
    fun deleteAdvertisementsExcept(
        advertisementsToKeep: Collection<Long>,
        eventId: Long,
        locale: String): Completable

    /**
     * Saves the advertisements' location relations.
     *
     * @param relations Advertisements with locations.
     *
     * @return An asynchronous process without values.
     */
    fun insertAdvertisementLocations(
        relations: List<AdvertisementLocationRelation>): Completable

    /**
     * Save the list of advertisements.
     *
     * @param advertisements The list of advertisements.
     *
     * @return An asynchronous process without values.
     */
    fun insertAdvertisements(advertisements: Collection<out Advertisement2>) : Completable

    /**
     * Deletes advertisement location relations for a specified event.
     *
     * @param eventId Event ID.
     *
     * @return An asynchronous process without values.
     */
    fun deleteAdvertisementLocationsForEvent(eventId: Long) : Completable
}
