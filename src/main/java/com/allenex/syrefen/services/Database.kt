package com.allenex.syrefen.services

import androidx.sqlite.db.SupportSQLiteDatabase
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.squareup.sqldelight.android.AndroidSqliteDriver
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val databaseModule = module {
    // Created once by Koin; the database built on the driver is also kept by DatabaseHolder so
    // non-Koin code can reach the same database.
    single { DatabaseHolder.set(AndroidSqliteDriver(schema = DatabaseHolder.schema, context = androidContext(), name = getProperty("core.db.name"), callback = object : AndroidSqliteDriver.Callback(schema = DatabaseHolder.schema) {
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)

                // WAL must be enabled on every open; with WAL, synchronous=NORMAL trades
                // durability on power loss for fewer disk syncs.
                db?.enableWriteAheadLogging()
                db?.execSQL("PRAGMA synchronous=NORMAL")
            }
    }, cacheSize = 100)) }
}
