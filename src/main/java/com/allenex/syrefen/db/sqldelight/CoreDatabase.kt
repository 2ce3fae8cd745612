/*
 * Declares the content database as one Transacter that hands out a query object for each group of
 * tables. A transaction begun on it spans writes made through any of these objects. The companion
 * exposes the schema for creating or migrating the driver's database, and an invoke that builds
 * the database from a driver plus one adapter bundle per table with typed columns. Those bundles
 * come from the ColumnAdapters factories.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.db.sqldelight.coredb.newInstance
import com.allenex.syrefen.db.sqldelight.coredb.schema
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

/**
 * The event content database: one query object per table group, all on one driver.
 */
public interface CoreDatabase : Transacter {
  public fun advertisementQueries(): AdvertisementQueries

  public fun advertisementGroupQueries(): AdvertisementGroupQueries

  public fun advertisementLocationQueries(): AdvertisementLocationQueries

  public fun attendeeQueries(): AttendeeQueries

  public fun attendeeDetailsQueries(): AttendeeDetailsQueries

  public fun attendeeTextValueQueries(): AttendeeTextValueQueries

  public fun contentLocaleQueries(): ContentLocaleQueries

  public fun contentVersionQueries(): ContentVersionQueries

  public fun currentLocaleQueries(): CurrentLocaleQueries

  public fun eventPublicIdQueries(): EventPublicIdQueries

  public fun favoriteQueries(): FavoriteQueries

  public fun globalMapQueries(): GlobalMapQueries

  public fun globalMapPinQueries(): GlobalMapPinQueries

  public fun indoorMapQueries(): IndoorMapQueries

  public fun indoorMapInfoQueries(): IndoorMapInfoQueries

  public fun indoorMapPinQueries(): IndoorMapPinQueries

  public fun indoorMapToPinQueries(): IndoorMapToPinQueries

  public fun locationQueries(): LocationQueries

  public fun profileFieldQueries(): ProfileFieldQueries

  public fun profileFieldGroupQueries(): ProfileFieldGroupQueries

  public fun scheduleQueries(): ScheduleQueries

  public fun sessionQueries(): SessionQueries

  public fun sessionAttachmentQueries(): SessionAttachmentQueries

  public fun sessionDetailsQueries(): SessionDetailsQueries

  public fun sessionGroupQueries(): SessionGroupQueries

  public fun sessionLocationQueries(): SessionLocationQueries

  public fun sessionSpeakerQueries(): SessionSpeakerQueries

  public fun sessionTagQueries(): SessionTagQueries

  public fun tagQueries(): TagQueries

  public fun tagSelectedQueries(): TagSelectedQueries

  public companion object {
    /**
     * A getter, so each read calls schema() again; give it to the driver so tables are created on
     * a fresh file and migrations run by version.
     */
    public val Schema: SqlDriver.Schema
      get() = CoreDatabase::class.schema()

    /**
     * Each adapter parameter has its own type, so unlike the positional arguments inside
     * ColumnAdapters, swapping two of them here fails to compile.
     */
    public operator fun invoke(
      driver: SqlDriver,
      advertisementAdapter: Advertisement2.AdvertisementAdapter,
      attendeeAdapter: Attendee2.AttendeeAdapter,
      contentVersionAdapter: ContentVersion.ContentVersionAdapter,
      favoriteAdapter: Favorite.FavoriteAdapter,
      globalMapPinAdapter: GlobalMapPin2.GlobalMapPinAdapter,
      indoorMapPinAdapter: IndoorMapPin.IndoorMapPinAdapter,
      sessionAdapter: Session2.SessionAdapter,
      tagAdapter: Tag2.TagAdapter
    ): CoreDatabase = CoreDatabase::class.newInstance(driver, advertisementAdapter, attendeeAdapter,
        contentVersionAdapter, favoriteAdapter, globalMapPinAdapter, indoorMapPinAdapter, sessionAdapter,
        tagAdapter)
  }
}
