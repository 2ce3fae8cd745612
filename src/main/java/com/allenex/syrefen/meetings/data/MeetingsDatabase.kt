package com.allenex.syrefen.meetings.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [Meeting::class, Profile::class, Location::class],
    views = [SyncData::class],
    version = 4,
    exportSchema = false
)
/**
 * Required so that Meeting.status and the dates can be stored as Int and Long columns.
 */
@TypeConverters(Meeting.MeetingStatusConverter::class, Meeting.DateConverter::class)
abstract class MeetingsDatabase : RoomDatabase() {

    abstract fun getMeetingDao(): MeetingDao

    abstract fun getProfileDao(): ProfileDao

    abstract fun getLocationDao(): LocationDao

    abstract fun getSyncDao(): SyncDao

    companion object {

        fun create(
            context: Context,
            name: String
        ): MeetingsDatabase {
            // No migrations are registered, so raising version makes Room fail when it opens an
            // existing file.
            return Room.databaseBuilder(
                context,
                MeetingsDatabase::class.java,
                name
            ).build()
        }
    }
}
