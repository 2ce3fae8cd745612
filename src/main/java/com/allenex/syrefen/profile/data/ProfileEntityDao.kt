/*
 * Room queries over the profiles table, offering the same lookups as Flow, RxJava streams,
 * one-shot Single or Maybe, and a suspend call. Most lookups filter on the eventId column even
 * where the parameter is named profileId; only findProfileById matches the id primary key. Each
 * "limit 1" query yields at most one row for the event.
 */
package com.allenex.syrefen.profile.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileEntityDao {

    /**
     * A profile whose id is already stored replaces the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProfile(profile: ProfileEntity)

    /**
     * The per-event profile id comes three ways: Flow, Observable, and a suspend call for coroutine
     * callers.
     */
    @Query("select id from profiles where eventId = :eventId limit 1")
    fun observeIdByEvent(eventId: Long): Flow<Long>

    @Query("select id from profiles where eventId = :eventId limit 1")
    fun idByEvent(eventId: Long): Observable<Long>

    /**
     * Gives null when no profile exists for the event.
     */
    @Query("select id from profiles where eventId = :eventId limit 1")
    suspend fun idByEventSuspend(eventId: Long): Long?

    @Query("select * from profiles")
    fun getAllProfiles(): Single<List<ProfileEntity>>

    @Query("select * from profiles")
    fun observeAllProfiles(): Observable<List<ProfileEntity>>

    /**
     * Removes every profile row whose eventId equals the argument.
     */
    @Query("delete from profiles where eventId = :profileId")
    fun deleteProfile(profileId: Long)

    @Query("select * from profiles where eventId = :profileId limit 1")
    fun findProfile(profileId: Long): Maybe<ProfileEntity>

    @Query("select * from profiles where eventId = :profileId limit 1")
    fun observeProfile(profileId: Long): Observable<ProfileEntity>

    /**
     * Emits the row count for the event, 0 when there is none, and emits again when the table
     * changes.
     */
    @Query("select count(*) from profiles where eventId = :profileId")
    fun countProfiles(profileId: Long): Observable<Int>

    /**
     * Matches the primary key, unlike the eventId lookups around it.
     */
    @Query("select * from profiles where id = :profileId limit 1")
    fun findProfileById(profileId: Long): Maybe<ProfileEntity>

    @Query("select * from profiles where eventId = :profileId limit 1")
    fun streamProfile(profileId: Long): Flow<ProfileEntity?>

}
