/*
 * Contract for reading and writing stored profiles and their field values, mixing RxJava types for
 * one-shot or streaming reads with Flow and suspend variants for coroutine callers. Per-event
 * lookups take an eventId, while field-value, photo and group operations take a profile id.
 */
package com.allenex.syrefen.profile.data

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow

/**
 * Both names refer to the same interface type.
 */
typealias ProfilesRepository = ProfileRepository

interface ProfileRepository {

    fun getProfileId(eventId: Long): Observable<Long>

    suspend fun getProfileIdSuspend(eventId: Long): Long

    fun observeProfileId(eventId: Long): Flow<Long>

    fun saveProfile(profile: ProfileEntity): Completable

    fun fetchProfiles(): Single<List<ProfileEntity>>

    fun getProfiles(): Observable<List<ProfileEntity>>

    fun observeProfile(profileId: Long): Maybe<ProfileEntity>

    fun findProfile(eventId: Long): Maybe<ProfileEntity>

    fun getProfile(eventId: Long): Observable<ProfileEntity>

    fun deleteProfile(eventId: Long): Completable

    /**
     * The star projection lets one list carry field values of different value types, such as
     * ProfileTextValue for text.
     */
    fun observeFieldValues(
        profileId: Long,
        fieldIds: Set<String>,
    ): Observable<List<FieldValue<*>>>

    fun fetchFieldValues(profileId: Long): Single<List<FieldValue<*>>>

    fun fetchTextValues(profileId: Long): Single<List<ProfileTextValue>>

    fun saveTextValues(profileId: Long, textValues: List<ProfileTextValue>): Completable

    fun getTextValue(profileId: Long, fieldId: String): Maybe<ProfileTextValue>

    fun updatePhoto(profileId: Long, photoUrl: String): Completable

    fun resetProfile(profileId: Long): Completable

    fun observeGroupIds(profileId: Long): Flow<List<Long>>

}
