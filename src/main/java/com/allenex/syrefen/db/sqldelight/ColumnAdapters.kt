/*
 * Builds the SQLDelight column adapters the content database needs to turn stored Long and String
 * columns into dates, colors, enums and enum sets. Private singleton adapters, one per kind of
 * column, are shared by the public factories, and each factory returns the adapter bundle of one
 * table for CoreDatabase's invoke. Arguments inside each factory are positional, so same-typed
 * adapters must stay in the order of the generated adapter class's columns; a swap compiles but
 * stores values in the wrong column.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color
import com.squareup.sqldelight.ColumnAdapter
import com.squareup.sqldelight.EnumColumnAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumSet
import java.util.Locale
import java.util.TimeZone

/**
 * The column adapters of the content database, one set per table that has typed columns.
 */
public object ColumnAdapters {
  /** Dates are kept as milliseconds since the epoch. */
  private object DateAdapter : ColumnAdapter<Date, Long> {
    override fun decode(databaseValue: Long): Date = Date(databaseValue)

    override fun encode(value: Date): Long = value.time
  }

  /** Colors are kept as their ARGB int. */
  private object ColorAdapter : ColumnAdapter<Color, Long> {
    override fun decode(databaseValue: Long): Color = Color(databaseValue.toInt())

    /**
     * toLong sign-extends, so opaque colors are stored as negative numbers: 0xFFFF0000 is stored
     * as -65536, and decode's toInt turns it back into the same int.
     */
    override fun encode(value: Color): Long = value.toInt().toLong()
  }

  /** Favorite update times are kept as ISO 8601 text in UTC, the form the favorites API uses. */
  private object IsoDateAdapter : ColumnAdapter<Date, String> {
    /**
     * A new SimpleDateFormat is built for each call because the class is not thread-safe, so one
     * shared instance could garble results across query threads. The 'Z' is a quoted literal: the
     * UTC zone set here is what makes the text UTC.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
      timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * parse throws ParseException on text that does not fit the pattern, such as text without the
     * milliseconds or the trailing Z.
     */
    override fun decode(databaseValue: String): Date = format().parse(databaseValue)!!

    /**
     * The milliseconds are kept, so encoding a Date and decoding it again gives back the same
     * instant.
     */
    override fun encode(value: Date): String = format().format(value)
  }

  private object SessionAdvancedSettingsAdapter : EnumSetAdapter<SessionAdvancedSettings>() {
    /**
     * Rebuilds the set from a bit mask: the constant with ordinal n is in the set when bit n is
     * set, so a mask of 5 (bits 0 and 2) gives the first and third constants. Reordering the enum
     * changes what stored masks mean.
     */
    override fun decode(databaseValue: Long): EnumSet<SessionAdvancedSettings> =
        SessionAdvancedSettings.values()
            .filterTo(EnumSet.noneOf(SessionAdvancedSettings::class.java)) {
              // The infix and binds tighter than !=, so this tests the masked bit.
              databaseValue and (1L shl it.ordinal) != 0L
            }
  }

  /**
   * Three color columns share one ColorAdapter, which works because the adapter keeps no state.
   */
  public fun advertisementAdapter(): Advertisement2.AdvertisementAdapter =
      Advertisement2.AdvertisementAdapter(DateAdapter, DateAdapter, ColorAdapter,
          EnumColumnAdapter<AdvertisementOnTapAction>(),
          EnumColumnAdapter<AdvertisementBackgroundStyle>(), ColorAdapter, ColorAdapter)

  public fun attendeeAdapter(): Attendee2.AttendeeAdapter =
      Attendee2.AttendeeAdapter(EnumColumnAdapter<AttendeeRole>())

  public fun contentVersionAdapter(): ContentVersion.ContentVersionAdapter =
      ContentVersion.ContentVersionAdapter(DateAdapter)

  /**
   * The type is stored by enum name. updateTime is stored as ISO text, the only date in these
   * factories that does not use epoch milliseconds.
   */
  public fun favoriteAdapter(): Favorite.FavoriteAdapter =
      Favorite.FavoriteAdapter(EnumColumnAdapter<FavoriteType>(), IsoDateAdapter)

  public fun globalMapPinAdapter(): GlobalMapPin2.GlobalMapPinAdapter =
      GlobalMapPin2.GlobalMapPinAdapter(ColorAdapter)

  public fun indoorMapPinAdapter(): IndoorMapPin.IndoorMapPinAdapter =
      IndoorMapPin.IndoorMapPinAdapter(ColorAdapter)

  /**
   * The four date columns use epoch milliseconds, and the advanced settings column is the bit mask
   * read by SessionAdvancedSettingsAdapter.
   */
  public fun sessionAdapter(): Session2.SessionAdapter =
      Session2.SessionAdapter(DateAdapter, DateAdapter, DateAdapter, DateAdapter,
          EnumColumnAdapter<SessionStyle>(), SessionAdvancedSettingsAdapter)

  public fun tagAdapter(): Tag2.TagAdapter =
      Tag2.TagAdapter(ColorAdapter, EnumColumnAdapter<TagVisibility>())
}
