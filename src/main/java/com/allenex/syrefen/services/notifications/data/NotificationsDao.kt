/*
 * Room queries on the notification table: unopened notifications are inserted, counted and listed
 * per component, and deleted one at a time or per component. The count is a Flowable, so a badge
 * that subscribes to it follows the table as rows change.
 */
package com.allenex.syrefen.services.notifications.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface NotificationsDao {

    /**
     * Inserting an existing id and component pair replaces that row, so a repeated notification is
     * counted only once.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(notification: Notification): Completable

    @Query("SELECT COUNT(*) FROM notification WHERE componentId = :componentId")
    fun countByComponent(componentId: String): Flowable<Int>

    @Query("SELECT id FROM notification WHERE componentId = :componentId")
    fun getIdsByComponent(componentId: String): Single<List<String>>

    @Query("DELETE FROM notification WHERE componentId = :componentId")
    fun deleteByComponent(componentId: String)

    @Delete
    fun delete(notification: Notification): Completable
}
