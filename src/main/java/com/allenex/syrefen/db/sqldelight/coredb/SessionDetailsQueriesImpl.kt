/*
 * Reads one session's data from the session tables through a SqlDriver: title, dates, description,
 * style, settings, locations, speakers, attachments and tags. Each public method returns a Query
 * built from a private inner class. That class holds the bound arguments, supplies the SQL and
 * binds them in execute(). A mapper lambda turns each cursor row into a result, decoding dates,
 * style, setting flags and colors with adapters from the database. Each query kind is tied to its
 * own listener list, so each kind can be notified on its own, and nothing is read until a caller
 * executes a returned Query.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.Color
import com.allenex.syrefen.db.sqldelight.SessionAdvancedSettings
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.db.sqldelight.SessionDetailsResult
import com.allenex.syrefen.db.sqldelight.SessionAttachmentResult
import com.allenex.syrefen.db.sqldelight.SessionHeaderResult
import com.allenex.syrefen.db.sqldelight.SessionLocationResult
import com.allenex.syrefen.db.sqldelight.SessionDetailsQueries
import com.allenex.syrefen.db.sqldelight.SessionSpeakerResult
import com.allenex.syrefen.db.sqldelight.SessionTagResult
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import java.util.Date
import java.util.EnumSet

/**
 * Every statement here is a SELECT. The TransacterImpl base adds transaction support over the same
 * driver, and database supplies the column adapters the mappers use.
 */
internal class SessionDetailsQueriesImpl(private val database: CoreDatabaseImpl,
                                         private val driver: SqlDriver) : TransacterImpl(driver), SessionDetailsQueries {
  /**
   * Each list in this group backs one query kind. A SQLDelight Query adds itself to its list when
   * a listener is attached and removes itself when the last listener goes, and copy-on-write lists
   * keep that safe while the list is being iterated.
   */
  public val headerQueries: MutableList<Query<*>> = copyOnWriteList()

  public val detailsQueries: MutableList<Query<*>> = copyOnWriteList()

  public val speakerQueries: MutableList<Query<*>> = copyOnWriteList()

  public val attachmentQueries: MutableList<Query<*>> = copyOnWriteList()

  public val locationQueries: MutableList<Query<*>> = copyOnWriteList()

  public val tagQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * settingsQueries and headerQueries both serve queries that read session.advancedSettings, but
   * they are separate lists, so a listener on one kind is not reached through the other.
   */
  public val settingsQueries: MutableList<Query<*>> = copyOnWriteList()

  public val nameQueries: MutableList<Query<*>> = copyOnWriteList()

  public val styleQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * A NULL title fails the !! with a NullPointerException when the row is mapped, not when the
   * Query is built.
   */
  override fun sessionName(serverId: Long, eventId: Long, locale: String): Query<String> = SessionName(serverId,
      eventId, locale) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Passes the Impl constructor as the mapper. The generic overload below lets a caller map the
   * same three columns into any type.
   */
  override fun sessionDetails(serverId: Long, eventId: Long, locale: String): Query<SessionDetailsResult> =
      sessionDetails(serverId, eventId, locale, SessionDetailsResult::Impl)

  /**
   * Columns 0 and 1 are stored as longs and decoded into Date by the session adapter. Both must be
   * non-null, while the description at index 2 may be null.
   */
  fun <T : Any> sessionDetails(
    serverId: Long,
    eventId: Long,
    locale: String,
    mapper: (Date, Date, String?) -> T
  ): Query<T> = SessionDetails(serverId, eventId, locale) { cursor ->
    mapper(
      database.sessionAdapter.startDateAdapter.decode(cursor.getLong(0)!!),
      database.sessionAdapter.endDateAdapter.decode(cursor.getLong(1)!!),
      cursor.getString(2)
    )
  }

  /**
   * The style column is read as text and decoded by styleAdapter, so its stored format is whatever
   * that adapter encodes.
   */
  override fun sessionStyle(serverId: Long, eventId: Long, locale: String):
      Query<com.allenex.syrefen.db.sqldelight.SessionStyle> =
      SessionStyle(serverId, eventId, locale) { cursor ->
    database.sessionAdapter.styleAdapter.decode(cursor.getString(0)!!)
  }

  /**
   * The serverId argument is passed on as the session id and bound to sessionLocation.sessionId,
   * not to location.serverId.
   */
  override fun sessionDetailsLocation(serverId: Long, locale: String): Query<SessionLocationResult> =
      sessionDetailsLocation(serverId, locale, SessionLocationResult::Impl)

  /**
   * Columns 2 to 4 may be NULL. pinType is read as a Long and narrowed with toInt, so NULL stays
   * null, 7 stays 7, and values outside the Int range wrap.
   */
  fun <T : Any> sessionDetailsLocation(
    serverId: Long,
    locale: String,
    mapper: (Long, String, Long?, Long?, Int?) -> T
  ): Query<T> = SessionDetailsLocation(serverId, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4)?.toInt()
    )
  }

  /**
   * As with locations, serverId is bound as sessionSpeaker.sessionId, which selects the speakers
   * linked to that session.
   */
  override fun sessionDetailsSpeaker(serverId: Long, locale: String): Query<SessionSpeakerResult> =
      sessionDetailsSpeaker(serverId, locale, SessionSpeakerResult::Impl)

  /**
   * isAuthorized is stored as an integer and maps to true only when it equals 1. The values 0, 2
   * and -1 all give false, and a NULL fails the !!.
   */
  fun <T : Any> sessionDetailsSpeaker(
    serverId: Long,
    locale: String,
    mapper: (Long, String?, String?, String?, String?, String?, Boolean) -> T
  ): Query<T> = SessionDetailsSpeaker(serverId, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!! == 1L
    )
  }

  override fun sessionDetailsHeader(serverId: Long, eventId: Long, locale: String): Query<SessionHeaderResult> =
      sessionDetailsHeader(serverId, eventId, locale, SessionHeaderResult::Impl)

  /**
   * Combines the required title, the nullable image and the advancedSettings long, which the
   * adapter decodes into an EnumSet of SessionAdvancedSettings.
   */
  fun <T : Any> sessionDetailsHeader(
    serverId: Long,
    eventId: Long,
    locale: String,
    mapper: (String, String?, EnumSet<SessionAdvancedSettings>) -> T
  ): Query<T> = SessionDetailsHeader(serverId, eventId, locale) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      database.sessionAdapter.advancedSettingsAdapter.decode(cursor.getLong(2)!!)
    )
  }

  /**
   * Unlike the other queries, attachments are keyed by event and session ids and have no locale
   * filter.
   */
  override fun sessionDetailsAttachment(eventId: Long, sessionId: Long): Query<SessionAttachmentResult> =
      sessionDetailsAttachment(eventId, sessionId, SessionAttachmentResult::Impl)

  fun <T : Any> sessionDetailsAttachment(
    eventId: Long,
    sessionId: Long,
    mapper: (Long, String, String?, String?) -> T
  ): Query<T> = SessionDetailsAttachment(eventId, sessionId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  /**
   * withoutVisibility names one visibility to leave out, and excludedServerId names one tag id to
   * leave out.
   */
  override fun sessionDetailsTag(
    serverId: Long,
    locale: String,
    withoutVisibility: TagVisibility,
    excludedServerId: Long
  ): Query<SessionTagResult> = sessionDetailsTag(serverId, locale, withoutVisibility, excludedServerId,
      SessionTagResult::Impl)

  /**
   * The tag color is stored as a long and decoded into a Color by tagAdapter.colorAdapter.
   */
  fun <T : Any> sessionDetailsTag(
    serverId: Long,
    locale: String,
    withoutVisibility: TagVisibility,
    excludedServerId: Long,
    mapper: (Long, String, Color) -> T
  ): Query<T> = SessionDetailsTag(serverId, locale, withoutVisibility, excludedServerId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      database.tagAdapter.colorAdapter.decode(cursor.getLong(2)!!)
    )
  }

  /**
   * Returns only the decoded advancedSettings set, the same column that sessionDetailsHeader also
   * reads.
   */
  override fun sessionSettings(serverId: Long, eventId: Long, locale: String):
      Query<EnumSet<SessionAdvancedSettings>> = SessionSettings(serverId, eventId, locale) { cursor ->
    database.sessionAdapter.advancedSettingsAdapter.decode(cursor.getLong(0)!!)
  }

  /**
   * Holds the three keys so that execute() can rebind them each time the query runs. toString
   * labels the query by its .sq file and name.
   */
  private inner class SessionName<out T : Any>(
    public val serverId: Long,
    public val eventId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(nameQueries, mapper) {
    /**
     * trimMargin strips everything up to each leading pipe, which leaves plain SQL. The 3 gives
     * the driver the parameter count, matching placeholders ?1 to ?3.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-192733409, """
    |SELECT
    |  session.title
    |FROM session
    |WHERE session.serverId = ?1
    |AND session.eventId = ?2
    |AND session.contentLocale = ?3
    """.trimMargin(), 3) {
      // Bind indexes follow the numbered placeholders: ?1 takes serverId, ?2 eventId and ?3
      // locale. A row matches only when all three agree, so a session with no row in the requested
      // locale yields no result.
      bindLong(1, serverId)
      bindLong(2, eventId)
      bindString(3, locale)
    }

    override fun toString(): String = "SessionDetails.sq:sessionName"
  }

  private inner class SessionDetails<out T : Any>(
    public val serverId: Long,
    public val eventId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(detailsQueries, mapper) {
    /**
     * Uses the same three-key filter as sessionName, and each matching row becomes one result.
     */
    override fun execute(): SqlCursor = driver.executeQuery(486151470, """
    |SELECT
    |  session.startDate,
    |  session.endDate,
    |  session.description
    |FROM session
    |WHERE session.serverId = ?1
    |AND session.eventId = ?2
    |AND session.contentLocale = ?3
    """.trimMargin(), 3) {
      bindLong(1, serverId)
      bindLong(2, eventId)
      bindString(3, locale)
    }

    override fun toString(): String = "SessionDetails.sq:sessionDetails"
  }

  private inner class SessionStyle<out T : Any>(
    public val serverId: Long,
    public val eventId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(styleQueries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1674572899, """
    |SELECT
    |  session.style
    |FROM session
    |WHERE session.serverId = ?1
    |AND session.eventId = ?2
    |AND session.contentLocale = ?3
    """.trimMargin(), 3) {
      bindLong(1, serverId)
      bindLong(2, eventId)
      bindString(3, locale)
    }

    override fun toString(): String = "SessionDetails.sq:sessionStyle"
  }

  /**
   * The field is named sessionId here, although the caller's argument is named serverId. Both
   * refer to the value bound as ?1.
   */
  private inner class SessionDetailsLocation<out T : Any>(
    public val sessionId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(locationQueries, mapper) {
    /**
     * The join condition carries the session filter, so only locations linked to that session
     * appear, ordered by locationOrder ascending. The inner join drops a linked location that has
     * no row in the requested locale.
     */
    override fun execute(): SqlCursor = driver.executeQuery(965413635, """
    |SELECT
    |  location.serverId,
    |  location.name,
    |  location.mapId,
    |  location.pinId,
    |  location.pinType
    |FROM location
    |JOIN sessionLocation
    |  ON sessionLocation.sessionId = ?1
    |  AND sessionLocation.locationId = location.serverId
    |WHERE location.contentLocale = ?2
    |ORDER BY sessionLocation.locationOrder ASC
    """.trimMargin(), 2) {
      bindLong(1, sessionId)
      bindString(2, locale)
    }

    override fun toString(): String = "SessionDetails.sq:sessionDetailsLocation"
  }

  private inner class SessionDetailsSpeaker<out T : Any>(
    public val serverId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(speakerQueries, mapper) {
    /**
     * Speakers are filtered by attendee.locale rather than contentLocale and ordered by
     * attendeeOrder ascending. A linked attendee with no row in that locale does not appear.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1147884273, """
    |SELECT
    |  attendee.attendeeId,
    |  attendee.firstName,
    |  attendee.lastName,
    |  attendee.company,
    |  attendee.position,
    |  attendee.thumbnail,
    |  attendee.isAuthorized
    |FROM attendee
    |JOIN sessionSpeaker
    |  ON sessionSpeaker.sessionId = ?1
    |  AND sessionSpeaker.attendeeId = attendee.attendeeId
    |WHERE attendee.locale = ?2
    |ORDER BY sessionSpeaker.attendeeOrder ASC
    """.trimMargin(), 2) {
      bindLong(1, serverId)
      bindString(2, locale)
    }

    override fun toString(): String = "SessionDetails.sq:sessionDetailsSpeaker"
  }

  private inner class SessionDetailsHeader<out T : Any>(
    public val serverId: Long,
    public val eventId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(headerQueries, mapper) {
    /**
     * Reads title, image and advancedSettings in one statement, so the header needs only a single
     * query.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-565261989, """
    |SELECT
    |  session.title,
    |  session.image,
    |  session.advancedSettings
    |FROM session
    |WHERE session.serverId = ?1
    |AND session.eventId = ?2
    |AND session.contentLocale = ?3
    """.trimMargin(), 3) {
      bindLong(1, serverId)
      bindLong(2, eventId)
      bindString(3, locale)
    }

    override fun toString(): String = "SessionDetails.sq:sessionDetailsHeader"
  }

  private inner class SessionSettings<out T : Any>(
    public val serverId: Long,
    public val eventId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(settingsQueries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1719273801, """
    |SELECT
    |  session.advancedSettings
    |FROM session
    |WHERE session.serverId = ?1
    |AND session.eventId = ?2
    |AND session.contentLocale = ?3
    """.trimMargin(), 3) {
      bindLong(1, serverId)
      bindLong(2, eventId)
      bindString(3, locale)
    }

    override fun toString(): String = "SessionDetails.sq:sessionSettings"
  }

  private inner class SessionDetailsAttachment<out T : Any>(
    public val eventId: Long,
    public val sessionId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(attachmentQueries, mapper) {
    /**
     * There is no ORDER BY, so attachments come back in whatever order the database returns.
     */
    override fun execute(): SqlCursor = driver.executeQuery(839198961, """
    |SELECT
    |  sessionAttachment.serverId,
    |  sessionAttachment.title,
    |  sessionAttachment.mime,
    |  sessionAttachment.url
    |FROM sessionAttachment
    |WHERE sessionAttachment.eventId = ?1
    |AND sessionAttachment.sessionId = ?2
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindLong(2, sessionId)
    }

    override fun toString(): String = "SessionDetails.sq:sessionDetailsAttachment"
  }

  private inner class SessionDetailsTag<out T : Any>(
    public val serverId: Long,
    public val locale: String,
    public val withoutVisibility: TagVisibility,
    public val excludedServerId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(tagQueries, mapper) {
    /**
     * Tags are ordered by tagOrder descending, the reverse of the location and speaker queries. In
     * SQL, != with a NULL operand is not true, so a tag whose visibility is NULL is dropped as
     * well.
     */
    override fun execute(): SqlCursor = driver.executeQuery(308804492, """
    |SELECT
    |  tag.serverId,
    |  tag.name,
    |  tag.color
    |FROM tag
    |JOIN sessionTag
    |  ON sessionTag.sessionId = ?1
    |  AND sessionTag.tagId = tag.serverId
    |WHERE tag.contentLocale = ?2
    |AND tag.visibility != ?3
    |AND tag.serverId != ?4
    |ORDER BY sessionTag.tagOrder DESC
    """.trimMargin(), 4) {
      bindLong(1, serverId)
      bindString(2, locale)
      // The enum is encoded with the same visibilityAdapter used for the stored column, so the
      // comparison is made on encoded text. Passing one value removes only the tags whose stored
      // text equals its encoding.
      bindString(3, database.tagAdapter.visibilityAdapter.encode(withoutVisibility))
      // A single id is excluded. A tag id that is not linked to the session leaves the result
      // unchanged.
      bindLong(4, excludedServerId)
    }

    override fun toString(): String = "SessionDetails.sq:sessionDetailsTag"
  }
}
