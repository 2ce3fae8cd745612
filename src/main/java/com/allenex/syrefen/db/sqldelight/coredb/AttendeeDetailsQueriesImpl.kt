/*
 * Runs read-only SQL queries about an attendee through the SqlDriver and turns each cursor row
 * into caller-chosen objects. Each public method wraps a caller mapper, or a default row Impl,
 * into a private Query subclass whose execute() binds the arguments and runs the SQL. Column
 * adapters held by the database decode roles, colors and dates, and encode tag visibility. Every
 * instance of a Query subclass is handed the same listener list, so notifying that list can tell
 * its live queries to re-run. Queries that take a group collection build their IN placeholder list
 * on each execution.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.Color
import com.allenex.syrefen.db.sqldelight.AttendeeDetailsQueries
import com.allenex.syrefen.db.sqldelight.AttendeeHeaderRow
import com.allenex.syrefen.db.sqldelight.AttendeeRole
import com.allenex.syrefen.db.sqldelight.AttendeeSessionTagRow
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import java.util.Date

/**
 * Inherits transaction support from TransacterImpl, which runs on the same driver the queries use.
 */
internal class AttendeeDetailsQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), AttendeeDetailsQueries {
  /**
   * Listener list shared by every AttendeeHeader query; the Query base class registers its
   * listeners here.
   */
  internal val attendeeHeader: MutableList<Query<*>> = copyOnWriteList()

  internal val attendeeSessionLocations: MutableList<Query<*>> = copyOnWriteList()

  internal val attendeeSessionTag: MutableList<Query<*>> = copyOnWriteList()

  internal val attendeeSession: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Default form: maps each header row, column by column, into AttendeeHeaderRow.Impl.
   */
  override fun attendeeHeader(attendeeId: Long, locale: String): Query<AttendeeHeaderRow> =
      attendeeHeader(attendeeId, locale) { firstName, lastName, image, originalImage, isAuthorized,
          role ->
    AttendeeHeaderRow.Impl(firstName, lastName, image, originalImage, isAuthorized, role)
  }

  override fun <T : Any> attendeeHeader(
    attendeeId: Long,
    locale: String,
    mapper: (
      firstName: String?,
      lastName: String?,
      image: String?,
      originalImage: String?,
      isAuthorized: Boolean,
      role: AttendeeRole
    ) -> T
  ): Query<T> {
    // Columns are read by their position in the SELECT, so reordering the SQL means changing these
    // indexes. isAuthorized is stored as an integer and only 1 maps to true. The non-null
    // assertions throw if isAuthorized or role is NULL.
    return AttendeeHeader(attendeeId, locale) { cursor ->
      mapper(
        cursor.getString(0),
        cursor.getString(1),
        cursor.getString(2),
        cursor.getString(3),
        cursor.getLong(4)!! == 1L,
        database.attendeeAdapter.roleAdapter.decode(cursor.getString(5)!!)
      )
    }
  }

  private inner class AttendeeHeader<out T : Any>(
    public val attendeeId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(
      attendeeHeader,
      mapper
  ) {
    /**
     * A fixed identifier is allowed here because the SQL text never changes, which lets the driver
     * reuse one prepared statement. Rows are returned only where both the id and the locale match.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 1625523413,
      sql = """
          |SELECT
          |  attendee.firstName,
          |  attendee.lastName,
          |  attendee.image,
          |  attendee.originalImage,
          |  attendee.isAuthorized,
          |  attendee.role
          |FROM attendee
          |WHERE attendee.attendeeId = ?1
          |AND attendee.locale = ?2
          """.trimMargin(),
      parameters = 2
    ) {
      bindLong(1, attendeeId)
      bindString(2, locale)
    }

    override fun toString(): String = "AttendeeDetails.sq:attendeeHeader"
  }

  /**
   * Reads the single text column, and getString(0)!! throws if that value is NULL.
   */
  override fun attendeeSessionLocations(
    eventId: Long,
    locale: String,
    groups: Collection<Long>,
    sessionId: Long
  ): Query<String> = AttendeeSessionLocations(eventId, locale, groups, sessionId) { cursor ->
    cursor.getString(0)!!
  }

  override fun <T : Any> attendeeSessionTag(
    groups: Collection<Long>,
    eventId: Long,
    locale: String,
    sessionId: Long,
    excludedTagId: Long,
    visibility: TagVisibility,
    mapper: (name: String, color: Color) -> T
  ): Query<T> {
    // The color is stored as an integer and decoded through the tag adapter; the name must be
    // non-null.
    return AttendeeSessionTag(groups, eventId, locale, sessionId, excludedTagId, visibility) { cursor ->
      mapper(
        cursor.getString(0)!!,
        database.tagAdapter.colorAdapter.decode(cursor.getLong(1)!!)
      )
    }
  }

  /**
   * Default form, which wraps each name and color into AttendeeSessionTagRow.Impl.
   */
  override fun attendeeSessionTag(
    groups: Collection<Long>,
    eventId: Long,
    locale: String,
    sessionId: Long,
    excludedTagId: Long,
    visibility: TagVisibility
  ): Query<AttendeeSessionTagRow> =
      attendeeSessionTag(groups, eventId, locale, sessionId, excludedTagId, visibility) {
          name, color ->
    AttendeeSessionTagRow.Impl(name, color)
  }

  override fun <T : Any> attendeeSession(
    groups: Collection<Long>,
    attendeeId: Long,
    locale: String,
    eventId: Long,
    mapper: (
      serverId: Long,
      title: String,
      startDate: Date
    ) -> T
  ): Query<T> {
    // startDate is stored as a long and decoded to a Date by the session adapter.
    return AttendeeSession(groups, attendeeId, locale, eventId) { cursor ->
      mapper(
        cursor.getLong(0)!!,
        cursor.getString(1)!!,
        database.sessionAdapter.startDateAdapter.decode(cursor.getLong(2)!!)
      )
    }
  }

  private inner class AttendeeSessionLocations<out T : Any>(
    public val eventId: Long,
    public val locale: String,
    public val groups: Collection<Long>,
    public val sessionId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(
      attendeeSessionLocations,
      mapper
  ) {
    /**
     * Returns one row. If more than one location of the event and locale is used by any session or
     * advertisement, it holds the comma-joined distinct names of this session's locations in the
     * given groups; otherwise it holds the ELSE value. For example, an event with three used rooms
     * and a session in A and B gives "A, B", while an event with a single used room takes the ELSE
     * branch.
     */
    override fun execute(): SqlCursor {
      // Group placeholders start at ?5, after the fixed ?1–?4. For groups [10, 20] this yields
      // (?5,?6), which the bindLong(index + 5) loop below fills.
      val groupsIndexes = createArguments(count = groups.size, offset = 5)
      // identifier is null because the SQL text changes with the group count, so no single cached
      // statement can serve every call.
      return driver.executeQuery(
        identifier = null,
        sql = """
      |SELECT
      |  CASE WHEN (
      |    SELECT count(*)
      |    FROM location
      |    WHERE location.eventId = ?1
      |    AND contentLocale = ?2
      |    AND (
      |      location.serverId IN (SELECT sessionLocation.locationId FROM sessionLocation)
      |      OR
      |      location.serverId IN (SELECT advertisementLocation.locationId FROM advertisementLocation)
      |    )
      |  ) > 1
      |  THEN group_concat(filteredLocation.name, ', ')
      |  ELSE ""
      |  END
      |FROM (
      |  SELECT DISTINCT
      |    location.name
      |  FROM location
      |    JOIN sessionLocation
      |      ON sessionLocation.locationId = location.serverId
      |    JOIN sessionGroup
      |      ON sessionGroup.sessionId = sessionLocation.sessionId
      |      AND sessionGroup.groupId IN $groupsIndexes
      |    WHERE location.eventId = ?1
      |    AND sessionLocation.sessionId = ?4
      |    AND location.contentLocale = ?2
      |    ORDER BY sessionLocation.locationOrder ASC
      |) AS filteredLocation
      """.trimMargin(),
        parameters = groups.size + 3
      ) {
        bindLong(1, eventId)
        bindString(2, locale)
        groups.forEachIndexed { index, group_id ->
          bindLong(index + 5, group_id)
        }
        bindLong(4, sessionId)
      }
    }

    override fun toString(): String = "AttendeeDetails.sq:attendeeSessionLocations"
  }

  private inner class AttendeeSessionTag<out T : Any>(
    public val groups: Collection<Long>,
    public val eventId: Long,
    public val locale: String,
    public val sessionId: Long,
    public val excludedTagId: Long,
    public val visibility: TagVisibility,
    mapper: (SqlCursor) -> T
  ) : Query<T>(
      attendeeSessionTag,
      mapper
  ) {
    /**
     * Returns the distinct name and color of each tag on the session within the given groups. It
     * drops the excludedTagId tag, keeps only tags with the requested visibility, and sorts by
     * tagOrder.
     */
    override fun execute(): SqlCursor {
      // Group placeholders begin at ?7, after the fixed ?2–?6, so for three groups the list is
      // (?7,?8,?9).
      val groupsIndexes = createArguments(count = groups.size, offset = 7)
      return driver.executeQuery(
        identifier = null,
        sql = """
      |SELECT DISTINCT
      |  tag.name,
      |  tag.color
      |FROM tag
      |JOIN sessionTag
      |  ON sessionTag.tagId = tag.serverId
      |JOIN sessionGroup
      |  ON sessionGroup.sessionId = sessionTag.sessionId
      |  AND sessionGroup.groupId IN $groupsIndexes
      |WHERE tag.eventId = ?2
      |AND tag.contentLocale = ?3
      |AND sessionTag.sessionId = ?4
      |AND tag.serverId != ?5
      |AND tag.visibility = ?6
      |ORDER BY sessionTag.tagOrder ASC
      """.trimMargin(),
        parameters = groups.size + 5
      ) {
        groups.forEachIndexed { index, group_id ->
          bindLong(index + 7, group_id)
        }
        bindLong(2, eventId)
        bindString(3, locale)
        bindLong(4, sessionId)
        bindLong(5, excludedTagId)
        // Visibility is bound as the adapter's string encoding, so it matches only tag rows stored
        // with that same encoding.
        bindString(6, database.tagAdapter.visibilityAdapter.encode(visibility))
      }
    }

    override fun toString(): String = "AttendeeDetails.sq:attendeeSessionTag"
  }

  private inner class AttendeeSession<out T : Any>(
    public val groups: Collection<Long>,
    public val attendeeId: Long,
    public val locale: String,
    public val eventId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(
      attendeeSession,
      mapper
  ) {
    /**
     * Lists the sessions in which the attendee appears as a speaker, limited to the groups, event
     * and locale. ?3 binds both the attendee's locale and the session's content locale, and
     * sessions with the same startDate are ordered by title.
     */
    override fun execute(): SqlCursor {
      // As in the other group queries, placeholders start at ?5 and are filled by bindLong(index +
      // 5) below.
      val groupsIndexes = createArguments(count = groups.size, offset = 5)
      return driver.executeQuery(
        identifier = null,
        sql = """
      |SELECT DISTINCT
      |  session.serverId,
      |  session.title,
      |  session.startDate
      |FROM session
      |JOIN sessionGroup
      |  ON sessionGroup.sessionId = session.serverId
      |  AND sessionGroup.groupId IN $groupsIndexes
      |JOIN sessionSpeaker
      |  ON sessionSpeaker.sessionId = session.serverId
      |JOIN attendee
      |  ON attendee.attendeeId = ?2
      |  AND attendee.attendeeId = sessionSpeaker.attendeeId
      |  AND attendee.locale = ?3
      |WHERE session.eventId = ?4
      |AND session.contentLocale = ?3
      |ORDER BY session.startDate ASC, session.title ASC
      """.trimMargin(),
        parameters = groups.size + 3
      ) {
        groups.forEachIndexed { index, group_id ->
          bindLong(index + 5, group_id)
        }
        bindLong(2, attendeeId)
        bindString(3, locale)
        bindLong(4, eventId)
      }
    }

    override fun toString(): String = "AttendeeDetails.sq:attendeeSession"
  }
}
