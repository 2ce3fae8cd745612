/*
 * Reads and writes rows of the session table through a SqlDriver and hands results out as
 * observable Query objects. Each read method builds a private inner Query subclass that holds its
 * bound arguments, runs its SQL in execute(), and registers listeners in one of the per-query
 * lists on this class. The mapper lambdas decode cursor columns, turning stored longs into Date
 * through the session adapters held by the database. The three write methods (insert, deleteAll,
 * deleteAllExcept) run their statement and then notify the listener lists of every query that
 * reads the session table, including lists owned by other query classes in the same database.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.FavoriteSessionAlarmData
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.db.sqldelight.Session2
import com.allenex.syrefen.db.sqldelight.SessionQueries
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import java.util.Date

/**
 * Shares the database object with the other query classes so that writes here can reach their
 * listener lists, and inherits transaction handling and notifyQueries from TransacterImpl.
 */
internal class SessionQueriesImpl(
    private val database: CoreDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), SessionQueries {
  /**
   * Each live FavoriteSessionAlarm query adds its listeners here, and the three write methods pass
   * this list to notifyQueries so those queries re-run after a change.
   */
  internal val favoriteSessionAlarmQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val additionalQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Days queries register their listeners here, and every write in this class notifies it.
   */
  internal val daysQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val firstSessionOfDayQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val firstReportOfDayQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val remainingQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Returns the startDate of every session for the event and locale, one row per session with no
   * de-duplication, so several sessions on the same date give repeated values. The !! fails if the
   * stored value is NULL.
   */
  override fun days(eventId: Long, locale: String): Query<Date> = Days(eventId, locale) { cursor ->
    database.sessionAdapter.startDateAdapter.decode(cursor.getLong(0)!!)
  }

  /**
   * Lets callers pick their own row type. Columns 0 to 5 map in SELECT order to title, startDate,
   * startDateUtc, contentLocale, favorite.eventId and favorite.entityId. Both dates pass through
   * their adapters, and any NULL column throws on !!.
   */
  fun <T : Any> favoriteSessionAlarm(
    deviceId: String,
    favoriteTypeSession: FavoriteType,
    sessionStyleReport: SessionStyle,
    sessionStyleEvent: SessionStyle,
    mapper: (title: String, startDate: Date, startDateUtc: Date, contentLocale: String, eventId: Long, entityId: Long) -> T
  ): Query<T> = FavoriteSessionAlarm(deviceId, favoriteTypeSession, sessionStyleReport, sessionStyleEvent) { cursor ->
    mapper(
      cursor.getString(0)!!,
      database.sessionAdapter.startDateAdapter.decode(cursor.getLong(1)!!),
      database.sessionAdapter.startDateUtcAdapter.decode(cursor.getLong(2)!!),
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!
    )
  }

  /**
   * Default row shape, which passes the generated data class constructor as the mapper to the
   * generic overload above.
   */
  override fun favoriteSessionAlarm(
    deviceId: String,
    favoriteTypeSession: FavoriteType,
    sessionStyleReport: SessionStyle,
    sessionStyleEvent: SessionStyle
  ): Query<FavoriteSessionAlarmData> = favoriteSessionAlarm(deviceId, favoriteTypeSession,
      sessionStyleReport, sessionStyleEvent, FavoriteSessionAlarmData::Impl)

  /**
   * Gives the earliest startDateUtc at or after day. The query has no upper bound, so if day has
   * no sessions the result can fall on a later day. If no session starts at or after day, the
   * query has no row.
   */
  override fun firstSessionOfDayStartDateUtc(
    eventId: Long,
    locale: String,
    day: Date
  ): Query<Date> = FirstSessionOfDayStartDateUtc(eventId, locale, day) { cursor ->
    database.sessionAdapter.startDateUtcAdapter.decode(cursor.getLong(0)!!)
  }

  /**
   * Same lookup as firstSessionOfDayStartDateUtc, narrowed to sessions whose style equals
   * sessionReportStyle.
   */
  override fun firstReportOfDayStartDateUtc(
    eventId: Long,
    locale: String,
    day: Date,
    sessionReportStyle: SessionStyle
  ): Query<Date> = FirstReportOfDayStartDateUtc(eventId, locale, day, sessionReportStyle) { cursor ->
    database.sessionAdapter.startDateUtcAdapter.decode(cursor.getLong(0)!!)
  }

  /**
   * Writes every column of the session. An existing row with a conflicting key is replaced rather
   * than causing an error, so calling this again with the same session updates it.
   */
  override fun insert(session: Session2) {
    // The VALUES list is positional, so the fifteen binds below must follow the table's column
    // order exactly, and the argument count must stay at 15.
    driver.execute(-1798340971, """
        |INSERT OR REPLACE INTO session VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
      bindString(1, session.id)
      bindLong(2, session.serverId)
      bindLong(3, session.eventId)
      bindString(4, session.contentLocale)
      bindString(5, session.title)
      // Dates are stored as longs through the adapters, so reads must decode them with the same
      // adapter, as the query mappers do.
      bindLong(6, database.sessionAdapter.startDateAdapter.encode(session.startDate))
      bindLong(7, database.sessionAdapter.startDateUtcAdapter.encode(session.startDateUtc))
      bindLong(8, database.sessionAdapter.endDateAdapter.encode(session.endDate))
      bindLong(9, database.sessionAdapter.endDateUtcAdapter.encode(session.endDateUtc))
      bindString(10, session.icon)
      bindString(11, session.thumbnail)
      bindString(12, session.image)
      bindString(13, session.description)
      bindString(14, database.sessionAdapter.styleAdapter.encode(session.style))
      bindLong(15, database.sessionAdapter.advancedSettingsAdapter.encode(session.advancedSettings))
    }
    // Refresh every query that reads the session table.
    notifyQueries(-1798340971, { database.attendeeDetailsQueries.attendeeSession +
        database.scheduleQueries.scheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.sessionQueries.favoriteSessionAlarmQueries +
        database.sessionQueries.daysQueries +
        database.sessionQueries.firstSessionOfDayQueries +
        database.sessionQueries.firstReportOfDayQueries +
        database.sessionDetailsQueries.headerQueries +
        database.sessionDetailsQueries.detailsQueries +
        database.sessionDetailsQueries.settingsQueries +
        database.sessionDetailsQueries.nameQueries +
        database.sessionDetailsQueries.styleQueries })
  }

  /**
   * Removes all sessions of one event in one locale and leaves other locales and events untouched.
   */
  override fun deleteAll(eventId: Long, locale: String) {
    driver.execute(1072004762, """
        |DELETE FROM session
        |WHERE session.eventId = ?1
        |AND session.contentLocale = ?2
        """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }
    // Notifies the same set of lists as insert. When called inside a transaction, TransacterImpl
    // holds these notifications until the transaction ends.
    notifyQueries(1072004762, { database.attendeeDetailsQueries.attendeeSession +
        database.scheduleQueries.scheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.sessionQueries.favoriteSessionAlarmQueries +
        database.sessionQueries.daysQueries +
        database.sessionQueries.firstSessionOfDayQueries +
        database.sessionQueries.firstReportOfDayQueries +
        database.sessionDetailsQueries.headerQueries +
        database.sessionDetailsQueries.detailsQueries +
        database.sessionDetailsQueries.settingsQueries +
        database.sessionDetailsQueries.nameQueries +
        database.sessionDetailsQueries.styleQueries })
  }

  /**
   * Deletes the event's sessions in the locale whose serverId is not in sessionsToKeep. If the
   * collection is empty, no ids are bound and the IN list is empty.
   */
  override fun deleteAllExcept(eventId: Long, locale: String, sessionsToKeep: Collection<Long>) {
    // Builds the IN list starting at ?3, after the two fixed arguments. For example, three kept
    // ids give (?3, ?4, ?5) and a total argument count of 5.
    val placeholders = createArguments(count = sessionsToKeep.size, offset = 3)
    // The SQL text changes with the size of sessionsToKeep, so no fixed statement identifier is
    // passed here, unlike the other statements.
    driver.execute(null, """
    |DELETE FROM session
    |WHERE session.eventId = ?1
    |AND session.contentLocale = ?2
    |AND session.serverId NOT IN $placeholders
    """.trimMargin(), sessionsToKeep.size + 2) {
      bindLong(1, eventId)
      bindString(2, locale)
      // Kept ids are bound after the two fixed arguments, starting at ?3.
      sessionsToKeep.forEachIndexed { index, serverId ->
        bindLong(index + 3, serverId)
      }
    }
    notifyQueries(-1604938669, { database.attendeeDetailsQueries.attendeeSession +
        database.scheduleQueries.scheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.sessionQueries.favoriteSessionAlarmQueries +
        database.sessionQueries.daysQueries +
        database.sessionQueries.firstSessionOfDayQueries +
        database.sessionQueries.firstReportOfDayQueries +
        database.sessionDetailsQueries.headerQueries +
        database.sessionDetailsQueries.detailsQueries +
        database.sessionDetailsQueries.settingsQueries +
        database.sessionDetailsQueries.nameQueries +
        database.sessionDetailsQueries.styleQueries })
  }

  /**
   * Holds the four bound values as fields so execute() can re-run the same SQL whenever its
   * listener list is notified.
   */
  private inner class FavoriteSessionAlarm<out T : Any>(
    @JvmField val deviceId: String,
    @JvmField val favoriteTypeSession: FavoriteType,
    @JvmField val sessionStyleReport: SessionStyle,
    @JvmField val sessionStyleEvent: SessionStyle,
    mapper: (SqlCursor) -> T
  ) : Query<T>(favoriteSessionAlarmQueries, mapper) {
    /**
     * A session is returned only if a favorite row for this device and type points at its serverId
     * and is not flagged deleted, and only if its style matches either of the two given styles.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1973906445, """
    |SELECT
    |  session.title,
    |  session.startDate,
    |  session.startDateUtc,
    |  session.contentLocale,
    |  favorite.eventId,
    |  favorite.entityId
    |FROM session
    |JOIN favorite
    |  ON favorite.entityId = session.serverId
    |  AND favorite.deviceId = ?1
    |  AND favorite.type = ?2
    |  AND favorite.isDeleted = 0
    |WHERE session.style = ?3
    |OR session.style = ?4
    """.trimMargin(), 4) {
      bindString(1, deviceId)
      // Enum-like arguments are bound as the strings their adapters produce, so they compare equal
      // to the stored column values.
      bindString(2, database.favoriteAdapter.typeAdapter.encode(favoriteTypeSession))
      bindString(3, database.sessionAdapter.styleAdapter.encode(sessionStyleReport))
      bindString(4, database.sessionAdapter.styleAdapter.encode(sessionStyleEvent))
    }

    /**
     * Label used when the query is printed, for example in logs.
     */
    override fun toString(): String = "Session.sq:favoriteSessionAlarm"
  }

  /**
   * Re-runs the startDate select for one event and locale whenever daysQueries is notified.
   */
  private inner class Days<out T : Any>(
    @JvmField val eventId: Long,
    @JvmField val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(daysQueries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1602030797, """
    |SELECT session.startDate FROM session
    |WHERE session.eventId = ?1
    |AND session.contentLocale = ?2
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }

    override fun toString(): String = "Session.sq:days"
  }

  private inner class FirstSessionOfDayStartDateUtc<out T : Any>(
    @JvmField val eventId: Long,
    @JvmField val locale: String,
    @JvmField val day: Date,
    mapper: (SqlCursor) -> T
  ) : Query<T>(firstSessionOfDayQueries, mapper) {
    /**
     * The ORDER BY with LIMIT 1 keeps only the smallest startDateUtc at or after day. For example,
     * with sessions at 09:00 and 11:00 and day set to 00:00, it yields 09:00. The day value is
     * encoded with the same adapter as the column so the comparison is between like values.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1831360183, """
    |SELECT session.startDateUtc FROM session
    |WHERE session.eventId = ?1
    |AND session.contentLocale = ?2
    |AND session.startDateUtc >= ?3
    |ORDER BY session.startDateUtc ASC LIMIT 1
    """.trimMargin(), 3) {
      bindLong(1, eventId)
      bindString(2, locale)
      bindLong(3, database.sessionAdapter.startDateUtcAdapter.encode(day))
    }

    override fun toString(): String = "Session.sq:firstSessionOfDayStartDateUtc"
  }

  /**
   * Holds the four bound values so the report lookup can be re-run on notification from
   * firstReportOfDayQueries.
   */
  private inner class FirstReportOfDayStartDateUtc<out T : Any>(
    @JvmField val eventId: Long,
    @JvmField val locale: String,
    @JvmField val day: Date,
    @JvmField val sessionReportStyle: SessionStyle,
    mapper: (SqlCursor) -> T
  ) : Query<T>(firstReportOfDayQueries, mapper) {
    /**
     * Same ordering and limit as the first-session lookup, with an extra filter on the encoded
     * style string.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1970728561, """
    |SELECT session.startDateUtc FROM session
    |WHERE session.eventId = ?1
    |AND session.contentLocale = ?2
    |AND session.startDateUtc >= ?3
    |AND session.style = ?4
    |ORDER BY session.startDateUtc ASC LIMIT 1
    """.trimMargin(), 4) {
      bindLong(1, eventId)
      bindString(2, locale)
      bindLong(3, database.sessionAdapter.startDateUtcAdapter.encode(day))
      bindString(4, database.sessionAdapter.styleAdapter.encode(sessionReportStyle))
    }

    override fun toString(): String = "Session.sq:firstReportOfDayStartDateUtc"
  }
}
