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
            // No migrations are registered: a file of an earlier version is dropped and rebuilt,
            // and the meetings sync fills it again.
            return Room.databaseBuilder(
                context,
                MeetingsDatabase::class.java,
                name
            ).fallbackToDestructiveMigration().build()
        }
    }
}
