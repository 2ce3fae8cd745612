/*
 * Backs ProfileRepository with two DAOs: one for profile rows and one for per-field text values
 * keyed by event or profile. Reads are returned as RxJava Observables, Singles and Maybes, or as
 * coroutine Flows moved onto Dispatchers.IO. Writes are wrapped in Completable.fromAction, so the
 * DAO call runs only when the Completable is subscribed. Across the read paths a missing profile
 * is mapped to -1 or to ProfileEntity.empty.
 */
package com.allenex.syrefen.profile.data

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.internal.functions.Functions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.Dispatchers

internal class DefaultProfilesRepository(private val profilesDao: ProfileEntityDao,
                                         private val profileValuesDao: ProfileTextValueDao) : ProfileRepository {

    /**
     * When the profile count is 0 an empty profile is emitted instead of reading the row; switchMap
     * drops the previous inner stream each time the count changes.
     */
    override fun getProfile(eventId: Long) = profilesDao.countProfiles(eventId).switchMap { count ->
        if (count == 0) {
            Observable.just(ProfileEntity.empty(eventId))
        } else {
            profilesDao.observeProfile(eventId)
        }
    }

    override fun observeProfile(profileId: Long) = profilesDao.findProfileById(profileId)

    /**
     * A null id from the DAO becomes -1, and distinctUntilChanged suppresses repeats, so
     * collectors see only real id changes.
     */
    override fun observeProfileId(eventId: Long) = profilesDao.observeIdByEvent(eventId)
        .map { it ?: -1L }
        .distinctUntilChanged()
        .flowOn(Dispatchers.IO)

    override fun observeGroupIds(eventId: Long): Flow<List<Long>> {

        // A profile without groups is reported as -1; 0 is always appended
        return profileFlow(eventId)
            .map { it.groups }
            .map { (if (it.isEmpty()) listOf(-1L) else it) + 0L }
            .flowOn(Dispatchers.IO)
    }

    /**
     * Unlike getProfile, this substitutes the empty profile whenever the DAO emits null, with no
     * count query; distinctUntilChanged compares successive ProfileEntity values with equals.
     */
    fun profileFlow(eventId: Long): Flow<ProfileEntity> {

        return profilesDao
            .streamProfile(eventId)
            .map { it ?: ProfileEntity.empty(eventId) }
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)
    }

    /**
     * Returns -1 when the profile count is 0, the same case in which getProfile emits an empty
     * profile.
     */
    override fun getProfileId(eventId: Long): Observable<Long> {

        return profilesDao.countProfiles(eventId)
            .switchMap { count ->

                if (count == 0) {
                    Observable.just(-1L)
                } else {
                    profilesDao.idByEvent(eventId)
                }
            }
    }

    /**
     * One-shot suspend read, where a missing row yields -1, matching the sentinel used by the
     * stream variants.
     */
    override suspend fun getProfileIdSuspend(eventId: Long): Long {
        return profilesDao.idByEventSuspend(eventId) ?: -1L
    }

    override fun fetchProfiles() = profilesDao.getAllProfiles()

    override fun findProfile(eventId: Long) = profilesDao.findProfile(eventId)

    override fun saveProfile(profile: ProfileEntity): Completable {
        return Completable.fromAction {
            profilesDao.insertProfile(profile)
        }
    }

    override fun deleteProfile(eventId: Long): Completable {
        return Completable.fromAction {
            profilesDao.deleteProfile(eventId)
        }
    }

    override fun observeFieldValues(eventId: Long, fieldIds: Set<String>): Observable<List<FieldValue<*>>> {
        return profileValuesDao.observeTextValues(eventId, fieldIds)
            .map(Functions.identity())
    }

    override fun fetchFieldValues(eventId: Long): Single<List<FieldValue<*>>> {
        return profileValuesDao.getTextValues(eventId).map(Functions.identity())
    }

    override fun saveTextValues(profileId: Long, textValues: List<ProfileTextValue>): Completable {
        return Completable.fromAction {
            // Replacing the profile's text values is left entirely to the DAO, keyed by profileId
            // rather than eventId.
            profileValuesDao.replaceTextValues(profileId, textValues)
        }
    }

    override fun getProfiles(): Observable<List<ProfileEntity>> {
        return profilesDao.observeAllProfiles()
    }

    override fun getTextValue(eventId: Long, fieldId: String): Maybe<ProfileTextValue> {
        return profileValuesDao.findTextValue(eventId, fieldId)
    }

    override fun resetProfile(eventId: Long): Completable {
        return Completable.fromAction {
            // Resetting removes just the stored imageUrl text value for the event; other fields
            // stay.
            profileValuesDao.deleteTextValue(eventId, "imageUrl")
        }
    }

    override fun fetchTextValues(eventId: Long): Single<List<ProfileTextValue>> {
        return profileValuesDao.getTextValues(eventId)
    }

    override fun updatePhoto(eventId: Long, photoUrl: String): Completable {
        return Completable.fromAction {
            // Writes the new URL under the same imageUrl field that resetProfile deletes.
            profileValuesDao.updateTextValue(eventId, "imageUrl", photoUrl)
        }
    }
}
