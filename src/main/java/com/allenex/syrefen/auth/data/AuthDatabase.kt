/*
 * Declares the Room database that provides the credentials DAO and builds it under a caller-chosen
 * name, with no further builder options.
 */
package com.allenex.syrefen.auth.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class AuthDatabase : RoomDatabase() {

    abstract fun credentialsDao(): CredentialsDao

    companion object {

        fun create(context: Context, name: String): AuthDatabase {
            return Room
                    .databaseBuilder(context, AuthDatabase::class.java, name)
                    .build()
        }
    }
}
