package com.allenex.syrefen.profile.data

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow

interface ProfileEntityDao {

    fun insertProfile(profile: ProfileEntity)

    /**
     * The per-event count comes three ways: Flow, Observable, and a suspend call for coroutine
     * callers.
     */
    fun observeCountByEvent(eventId: Long): Flow<Long>

    fun countByEvent(eventId: Long): Observable<Long>

    suspend fun countByEventSuspend(eventId: Long): Long

    fun getAllProfiles(): Single<List<ProfileEntity>>

    fun observeAllProfiles(): Observable<List<ProfileEntity>>

    fun deleteProfile(profileId: Long)

    /**
     * A Maybe can complete with no profile instead of failing.
     */
    fun findProfile(profileId: Long): Maybe<ProfileEntity>

    fun observeProfile(profileId: Long): Observable<ProfileEntity?>

    fun getGroupCount(profileId: Long): Observable<Int>

    fun findProfileById(profileId: Long): Maybe<ProfileEntity?>

    fun streamProfile(profileId: Long): Flow<ProfileEntity?>

}
