/*
 * Exposes the core database's entry points as extension functions on the CoreDatabase class
 * object, so callers write CoreDatabase::class.schema() or CoreDatabase::class.newInstance(...).
 * The schema is the SqlDriver.Schema used to create or migrate the tables on a driver. newInstance
 * takes the driver plus one column adapter per table with custom-typed columns and hands them all
 * to CoreDatabaseImpl.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.Advertisement2
import com.allenex.syrefen.db.sqldelight.Attendee2
import com.allenex.syrefen.db.sqldelight.ContentVersion
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.Favorite
import com.allenex.syrefen.db.sqldelight.GlobalMapPin2
import com.allenex.syrefen.db.sqldelight.IndoorMapPin
import com.allenex.syrefen.db.sqldelight.Session2
import com.allenex.syrefen.db.sqldelight.Tag2
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

public fun KClass<CoreDatabase>.schema(): SqlDriver.Schema = CoreDatabaseImpl.CoreSchema

/**
 * Each adapter has its own distinct type, so passing them in the wrong order fails to compile
 * rather than mixing up tables.
 */
public fun KClass<CoreDatabase>.newInstance(
    driver: SqlDriver,
    advertisementAdapter: Advertisement2.AdvertisementAdapter,
    attendeeAdapter: Attendee2.AttendeeAdapter,
    contentVersionAdapter: ContentVersion.ContentVersionAdapter,
    favoriteAdapter: Favorite.FavoriteAdapter,
    globalMapPinAdapter: GlobalMapPin2.GlobalMapPinAdapter,
    indoorMapPinAdapter: IndoorMapPin.IndoorMapPinAdapter,
    sessionAdapter: Session2.SessionAdapter,
    tagAdapter: Tag2.TagAdapter
): CoreDatabase = CoreDatabaseImpl(driver, advertisementAdapter, attendeeAdapter, contentVersionAdapter,
    favoriteAdapter, globalMapPinAdapter, indoorMapPinAdapter, sessionAdapter, tagAdapter)
