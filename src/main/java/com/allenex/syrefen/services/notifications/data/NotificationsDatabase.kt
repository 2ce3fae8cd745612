/*
 * Room database holding the Notification table at schema version 1; the companion builds an
 * instance stored under the given name, and notificationsDao exposes its queries.
 */
package com.allenex.syrefen.services.notifications.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Notification::class], version = 1, exportSchema = false)
internal abstract class NotificationsDatabase : RoomDatabase() {

    companion object {

        fun buildDatabase(context: Context, name: String): NotificationsDatabase =
                Room.databaseBuilder(context, NotificationsDatabase::class.java, name).build()
    }

    abstract fun notificationsDao(): NotificationsDao
}
