/*
 * Runs the schedule read queries: sessions, speakers, tags, locations, a location count and
 * advertisements, each narrowed to one event, one content locale and a set of group ids. Each
 * public method wraps a row mapper in a private inner Query subclass. When that Query runs, its
 * execute builds the SQL text, binds every value and returns the driver's cursor, and the mapper
 * turns each row into the caller's type. Dates, colors, styles and enums are decoded through the
 * adapters held by database. Each Query kind registers with its own listener list, so notifying
 * that list makes live results re-run.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.Color
import com.allenex.syrefen.db.sqldelight.AdvertisementBackgroundStyle
import com.allenex.syrefen.db.sqldelight.AdvertisementOnTapAction
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.db.sqldelight.ScheduleLocationRow
import com.allenex.syrefen.db.sqldelight.ScheduleQueries
import com.allenex.syrefen.db.sqldelight.ScheduleSpeakerRow
import com.allenex.syrefen.db.sqldelight.ScheduleTagRow
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import java.util.Date

// Queries from Schedule.sq; collection arguments are expanded into numbered
// placeholders that follow the fixed ones.
internal class ScheduleQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), ScheduleQueries {
  /**
   * Listener list for live scheduleSession queries. Query adds its listeners here, and any code
   * that notifies this list makes those queries run execute again. The other lists below work the
   * same way, one per select.
   */
  internal val scheduleSessionQueries = copyOnWriteList()

  /**
   * Listener list that scheduleSessionForLocation queries register with.
   */
  internal val scheduleSessionForLocationQueries = copyOnWriteList()

  /**
   * Listener list that scheduleSessionForTags queries register with.
   */
  internal val scheduleSessionForTagsQueries = copyOnWriteList()

  /**
   * Listener list for favoriteScheduleSession queries. Notifying it is how a change to favorites
   * would refresh them.
   */
  internal val favoriteScheduleSessionQueries = copyOnWriteList()

  /**
   * Listener list that the text-search session query registers with.
   */
  internal val scheduleSessionForQueryQueries = copyOnWriteList()

  /**
   * Listener list for the speaker-per-session query.
   */
  internal val scheduleSpeakerQueries = copyOnWriteList()

  /**
   * Listener list for the tag-per-session query.
   */
  internal val scheduleTagQueries = copyOnWriteList()

  /**
   * Listener list for the location-per-session query.
   */
  internal val scheduleLocationQueries = copyOnWriteList()

  /**
   * Listener list for the single-row location count query.
   */
  internal val scheduleLocationCountQueries = copyOnWriteList()

  /**
   * Listener list for the plain advertisement query.
   */
  internal val scheduleAdvertisementQueries = copyOnWriteList()

  /**
   * Listener list for advertisements narrowed to one location.
   */
  internal val scheduleAdvertisementForLocationQueries = copyOnWriteList()

  /**
   * Listener list for the advertisement text search.
   */
  internal val scheduleAdvertisementForQueryQueries = copyOnWriteList()

  /**
   * Sessions of one event and locale that belong to any of groupIds, each flagged with whether
   * this device holds a live favorite of favoriteType on it. The class is inner so execute can
   * reach driver, database and the listener list.
   */
  private inner class ScheduleSession<out T : Any>(
    @JvmField val eventId: Long,
    @JvmField val deviceId: String,
    @JvmField val favoriteType: FavoriteType,
    @JvmField val groupIds: Collection<Long>,
    @JvmField val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(scheduleSessionQueries, mapper) {
    override fun execute(): SqlCursor {
      // The group list starts at ?6 so it cannot collide with the fixed ?1 to ?5. For example,
      // groupIds [3, 4, 5] gives (?6,?7,?8), and parameters becomes 3 + 4 = 7, matching the seven
      // bind calls. An empty collection leaves the IN list with nothing to match, so no rows come
      // back.
      val groupIdsIndexes = createArguments(count = groupIds.size, offset = 6)
      // The SQL text changes with the collection size, and a null identifier keeps the driver from
      // caching it under a single key. SELECT DISTINCT collapses the duplicate rows that appear
      // when a session sits in more than one requested group.
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT DISTINCT
          |  session.serverId,
          |  session.eventId,
          |  session.title,
          |  session.startDate,
          |  session.endDate,
          |  session.icon,
          |  session.style,
          |  EXISTS(
          |    SELECT 1 FROM favorite
          |    WHERE favorite.entityId = session.serverId
          |    AND favorite.eventId = ?1
          |    AND favorite.deviceId = ?2
          |    AND favorite.isDeleted = 0
          |    AND favorite.type = ?3
          |  ) AS isFavorite
          |FROM session
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = session.serverId
          |  AND sessionGroup.groupId IN $groupIdsIndexes
          |WHERE session.eventId = ?1
          |AND session.contentLocale = ?5
          |ORDER BY session.startDate ASC, session.title ASC
          """.trimMargin(),
          parameters = groupIds.size + 4
      ) {
        // Bind order does not matter; each call targets the ?n number written in the SQL. eventId
        // is bound once as ?1 and reused by both the favorite subquery and the outer WHERE.
        bindLong(1, eventId)
        bindString(2, deviceId)
        // The enum is encoded with the same adapter the favorite table uses, so it compares equal
        // to the stored favorite.type value.
        bindString(3, database.favoriteAdapter.typeAdapter.encode(favoriteType))
        // index + 6 must match the offset given to createArguments above. Changing one without the
        // other binds ids to the wrong placeholders.
        groupIds.forEachIndexed { index, groupId ->
          bindLong(index + 6, groupId)
        }
        bindString(5, locale)
      }
    }

    // The label names the .sq file and the query, and is what shows up when a Query object is
    // printed or logged.
    override fun toString(): String = "Schedule.sq:scheduleSession"
  }

  /**
   * Same session rows as ScheduleSession, but kept only when the session is linked through
   * sessionLocation to the location whose serverId equals locationId.
   */
  private inner class ScheduleSessionForLocation<out T : Any>(
    @JvmField val eventId: Long,
    @JvmField val deviceId: String,
    @JvmField val favoriteType: FavoriteType,
    @JvmField val groups: Collection<Long>,
    @JvmField val locationId: Long,
    @JvmField val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(scheduleSessionForLocationQueries, mapper) {
    override fun execute(): SqlCursor {
      // There are six fixed placeholders here, so groups start at ?7. For example, groups [1, 2]
      // gives (?7,?8), and parameters is 2 + 5 = 7.
      val groupsIndexes = createArguments(count = groups.size, offset = 7)
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT DISTINCT
          |  session.serverId,
          |  session.eventId,
          |  session.title,
          |  session.startDate,
          |  session.endDate,
          |  session.icon,
          |  session.style,
          |  EXISTS(
          |    SELECT 1 FROM favorite
          |    WHERE favorite.entityId = session.serverId
          |    AND favorite.eventId = ?1
          |    AND favorite.deviceId = ?2
          |    AND favorite.isDeleted = 0
          |    AND favorite.type = ?3
          |  ) AS isFavorite
          |FROM session
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = session.serverId
          |  AND sessionGroup.groupId IN $groupsIndexes
          |JOIN sessionLocation
          |  ON sessionLocation.sessionId = session.serverId
          |JOIN location
          |  ON location.serverId = sessionLocation.locationId
          |  AND location.serverId = ?5
          |WHERE session.eventId = ?1
          |AND session.contentLocale = ?6
          |ORDER BY session.startDate ASC, session.title ASC
          """.trimMargin(),
          parameters = groups.size + 5
      ) {
        bindLong(1, eventId)
        bindString(2, deviceId)
        bindString(3, database.favoriteAdapter.typeAdapter.encode(favoriteType))
        groups.forEachIndexed { index, groupId ->
          bindLong(index + 7, groupId)
        }
        // The location join requires location.serverId = ?5, so a session reaches the result only
        // if one of its sessionLocation rows points at this id.
        bindLong(5, locationId)
        bindString(6, locale)
      }
    }

    override fun toString(): String = "Schedule.sq:scheduleSessionForLocation"
  }

  /**
   * Sessions in the given groups that carry any of tagIds, plus every session whose style equals
   * styleEvent or styleFiller whatever its tags. Each row carries the same isFavorite flag as the
   * other session queries.
   */
  private inner class ScheduleSessionForTags<out T : Any>(
    @JvmField val eventId: Long,
    @JvmField val deviceId: String,
    @JvmField val favoriteType: FavoriteType,
    @JvmField val groups: Collection<Long>,
    @JvmField val tagIds: Collection<Long>,
    @JvmField val styleEvent: SessionStyle,
    @JvmField val styleFiller: SessionStyle,
    @JvmField val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(scheduleSessionForTagsQueries, mapper) {
    override fun execute(): SqlCursor {
      // Groups start at ?9, after the eight fixed numbers.
      val groupsIndexes = createArguments(count = groups.size, offset = 9)
      // Tag ids follow straight after the groups. For example, groups [10, 11] and tagIds [7] give
      // (?9,?10) and (?11), and parameters = 6 + 2 + 1 = 9.
      val tagIdsIndexes = createArguments(count = tagIds.size,
          offset = 9 + groups.size)
      // The tag join's ON clause is true for any sessionTag row when the session's style matches
      // ?6 or ?7. Those sessions therefore pair with many tag rows, and DISTINCT folds them back
      // to one row each.
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT DISTINCT
          |  session.serverId,
          |  session.eventId,
          |  session.title,
          |  session.startDate,
          |  session.endDate,
          |  session.icon,
          |  session.style,
          |  EXISTS(
          |    SELECT 1 FROM favorite
          |    WHERE favorite.entityId = session.serverId
          |    AND favorite.eventId = ?1
          |    AND favorite.deviceId = ?2
          |    AND favorite.isDeleted = 0
          |    AND favorite.type = ?3
          |  ) AS isFavorite
          |FROM session
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = session.serverId
          |  AND sessionGroup.groupId IN $groupsIndexes
          |JOIN sessionTag
          |  ON (sessionTag.sessionId = session.serverId AND sessionTag.tagId IN $tagIdsIndexes)
          |  OR session.style = ?6
          |  OR session.style = ?7
          |WHERE session.eventId = ?1
          |AND session.contentLocale = ?8
          |ORDER BY session.startDate ASC, session.title ASC
          """.trimMargin(),
          parameters = 6 + groups.size + tagIds.size
      ) {
        bindLong(1, eventId)
        bindString(2, deviceId)
        bindString(3, database.favoriteAdapter.typeAdapter.encode(favoriteType))
        groups.forEachIndexed { index, groupId ->
          bindLong(index + 9, groupId)
        }
        // Offset 9 + groups.size keeps these binds aligned with tagIdsIndexes. Both must move
        // together if the group list changes.
        tagIds.forEachIndexed { index, tagId ->
          bindLong(index + 9 + groups.size, tagId)
        }
        // The styles are encoded with the session style adapter so they compare with the stored
        // session.style text.
        bindString(6, database.sessionAdapter.styleAdapter.encode(styleEvent))
        bindString(7, database.sessionAdapter.styleAdapter.encode(styleFiller))
        bindString(8, locale)
      }
    }

    override fun toString(): String = "Schedule.sq:scheduleSessionForTags"
  }

  /**
   * Favorited sessions only. The inner join on favorite drops any session without a non-deleted
   * favorite row for this device, event and type. Sessions are further limited to the listed
   * styles and groups.
   */
  private inner class FavoriteScheduleSession<out T : Any>(
    @JvmField val groups: Collection<Long>,
    @JvmField val deviceId: String,
    @JvmField val eventId: Long,
    @JvmField val favoriteType: FavoriteType,
    @JvmField val locale: String,
    @JvmField val styles: Collection<SessionStyle>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(favoriteScheduleSessionQueries, mapper) {
    override fun execute(): SqlCursor {
      // For example, groups [5] gives (?6). With styles [a, b] the style list becomes (?7,?8), and
      // parameters = 4 + 1 + 2 = 7.
      val groupsIndexes = createArguments(count = groups.size, offset = 6)
      val stylesIndexes = createArguments(count = styles.size,
          offset = 6 + groups.size)
      // Every row here has already matched the favorite join, so isFavorite is computed as
      // EXISTS(SELECT 1), which is 1 on each row. eventId as ?3 is used both for the favorite join
      // and for the outer WHERE.
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT DISTINCT
          |  session.serverId,
          |  session.eventId,
          |  session.title,
          |  session.startDate,
          |  session.endDate,
          |  session.icon,
          |  session.style,
          |  EXISTS(SELECT 1) AS isFavorite
          |FROM session
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = session.serverId
          |  AND sessionGroup.groupId IN $groupsIndexes
          |JOIN favorite
          |  ON favorite.entityId = session.serverId
          |  AND favorite.isDeleted = 0
          |  AND favorite.deviceId = ?2
          |  AND favorite.eventId = ?3
          |  AND favorite.type = ?4
          |WHERE session.eventId = ?3
          |AND session.contentLocale = ?5
          |AND session.style IN $stylesIndexes
          |ORDER BY session.startDate ASC, session.title ASC
          """.trimMargin(),
          parameters = 4 + groups.size + styles.size
      ) {
        // Group binds start at 6 to line up with groupsIndexes, the same as the SQL's first
        // expanded placeholder.
        groups.forEachIndexed { index, groupId ->
          bindLong(index + 6, groupId)
        }
        bindString(2, deviceId)
        bindLong(3, eventId)
        bindString(4, database.favoriteAdapter.typeAdapter.encode(favoriteType))
        bindString(5, locale)
        // Styles are bound after the groups at 6 + groups.size, each one encoded to its stored
        // text first. With no styles the IN list is empty and no rows match.
        styles.forEachIndexed { index, style ->
          bindString(index + 6 + groups.size, database.sessionAdapter.styleAdapter.encode(style))
        }
      }
    }

    override fun toString(): String = "Schedule.sq:favoriteScheduleSession"
  }

  /**
   * Free-text session search. It returns sessions in the given groups that match query by title or
   * by tag name, plus sessions at any of locations, plus sessions with any of speakerIds as a
   * speaker.
   */
  private inner class ScheduleSessionForQuery<out T : Any>(
    @JvmField val eventId: Long,
    @JvmField val deviceId: String,
    @JvmField val favoriteType: FavoriteType,
    @JvmField val groups: Collection<Long>,
    @JvmField val locale: String,
    @JvmField val query: String,
    @JvmField val locations: Collection<Long>,
    @JvmField val speakerIds: Collection<Long>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(scheduleSessionForQueryQueries, mapper) {
    override fun execute(): SqlCursor {
      // Groups start at ?7. The same groupsIndexes string is pasted into all four SELECTs, so each
      // branch reuses the same bound ids.
      val groupsIndexes = createArguments(count = groups.size, offset = 7)
      // Locations follow the groups, and speakers follow the locations. For example, groups [1],
      // locations [2, 3] and speakerIds [4] give (?7), (?8,?9) and (?10), and parameters = 5 + 1 +
      // 2 + 1 = 9.
      val locationsIndexes = createArguments(count = locations.size,
          offset = 7 + groups.size)
      val speakerIdsIndexes = createArguments(count = speakerIds.size,
          offset = 7 + groups.size + locations.size)
      // The four branches are joined with UNION, which also drops duplicate rows, so a session
      // found by both title and tag appears once. No ORDER BY is applied to the combined result,
      // so row order is whatever SQLite produces.
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT DISTINCT
          |  session.serverId,
          |  session.eventId,
          |  session.title,
          |  session.startDate,
          |  session.endDate,
          |  session.icon,
          |  session.style,
          |  EXISTS(
          |    SELECT 1 FROM favorite
          |    WHERE favorite.entityId = session.serverId
          |    AND favorite.eventId = ?1
          |    AND favorite.deviceId = ?2
          |    AND favorite.isDeleted = 0
          |    AND favorite.type = ?3
          |  ) AS isFavorite
          |FROM session
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = session.serverId
          |  AND sessionGroup.groupId IN $groupsIndexes
          |WHERE session.eventId = ?1
          |AND session.contentLocale = ?5
          |AND session.title LIKE ('%%' || ?6 || '%%')
          |
          |UNION
          |
          |SELECT DISTINCT
          |  session.serverId,
          |  session.eventId,
          |  session.title,
          |  session.startDate,
          |  session.endDate,
          |  session.icon,
          |  session.style,
          |  EXISTS(
          |    SELECT 1 FROM favorite
          |    WHERE favorite.entityId = session.serverId
          |    AND favorite.eventId = ?1
          |    AND favorite.deviceId = ?2
          |    AND favorite.isDeleted = 0
          |    AND favorite.type = ?3
          |  ) AS isFavorite
          |FROM session
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = session.serverId
          |  AND sessionGroup.groupId IN $groupsIndexes
          |JOIN sessionTag
          |  ON sessionTag.sessionId = session.serverId
          |JOIN tag
          |  ON tag.serverId = sessionTag.tagId
          |  AND tag.contentLocale = ?5
          |  AND tag.name LIKE ('%%' || ?6 || '%%')
          |WHERE session.eventId = ?1
          |AND session.contentLocale = ?5
          |
          |UNION
          |
          |SELECT DISTINCT
          |  session.serverId,
          |  session.eventId,
          |  session.title,
          |  session.startDate,
          |  session.endDate,
          |  session.icon,
          |  session.style,
          |  EXISTS(
          |    SELECT 1 FROM favorite
          |    WHERE favorite.entityId = session.serverId
          |    AND favorite.eventId = ?1
          |    AND favorite.deviceId = ?2
          |    AND favorite.isDeleted = 0
          |    AND favorite.type = ?3
          |  ) AS isFavorite
          |FROM session
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = session.serverId
          |  AND sessionGroup.groupId IN $groupsIndexes
          |JOIN sessionLocation
          |  ON sessionLocation.sessionId = session.serverId
          |  AND sessionLocation.locationId IN $locationsIndexes
          |WHERE session.eventId = ?1
          |AND session.contentLocale = ?5
          |
          |UNION
          |
          |SELECT DISTINCT
          |  session.serverId,
          |  session.eventId,
          |  session.title,
          |  session.startDate,
          |  session.endDate,
          |  session.icon,
          |  session.style,
          |  EXISTS(
          |    SELECT 1 FROM favorite
          |    WHERE favorite.entityId = session.serverId
          |    AND favorite.eventId = ?1
          |    AND favorite.deviceId = ?2
          |    AND favorite.isDeleted = 0
          |    AND favorite.type = ?3
          |  ) AS isFavorite
          |FROM session
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = session.serverId
          |  AND sessionGroup.groupId IN $groupsIndexes
          |JOIN sessionSpeaker
          |  ON sessionSpeaker.sessionId = session.serverId
          |  AND sessionSpeaker.attendeeId IN $speakerIdsIndexes
          |JOIN attendee
          |  ON attendee.attendeeId = sessionSpeaker.attendeeId
          |  AND attendee.locale = ?5
          |WHERE session.eventId = ?1
          |AND session.contentLocale = ?5
          """.trimMargin(),
          parameters = 5 + groups.size + locations.size + speakerIds.size
      ) {
        bindLong(1, eventId)
        bindString(2, deviceId)
        bindString(3, database.favoriteAdapter.typeAdapter.encode(favoriteType))
        groups.forEachIndexed { index, groupId ->
          bindLong(index + 7, groupId)
        }
        bindString(5, locale)
        // The query text sits between percent wildcards, so it matches anywhere in the title or
        // tag name. Any % or _ it contains act as wildcards too. SQLite's LIKE ignores case only
        // for ASCII letters.
        bindString(6, query)
        // Location ids are bound after the groups, the same offset used when building
        // locationsIndexes.
        locations.forEachIndexed { index, locationId ->
          bindLong(index + 7 + groups.size, locationId)
        }
        // Speaker ids are bound after both groups and locations, matching speakerIdsIndexes. An
        // empty list makes only that branch match nothing; the other branches still return rows.
        speakerIds.forEachIndexed { index, speakerId ->
          bindLong(index + 7 + groups.size + locations.size, speakerId)
        }
      }
    }

    override fun toString(): String = "Schedule.sq:scheduleSessionForQuery"
  }

  /**
   * One row per speaker and session pair, for sessions in the given groups. Rows carry the
   * speaker's name, company and thumbnail for this event and locale.
   */
  private inner class ScheduleSpeaker<out T : Any>(
    @JvmField val groups: Collection<Long>,
    @JvmField val eventId: Long,
    @JvmField val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(scheduleSpeakerQueries, mapper) {
    override fun execute(): SqlCursor {
      // Groups start at ?4, after the fixed ?2 and ?3.
      val groupsIndexes = createArguments(count = groups.size, offset = 4)
      // Rows are ordered only by attendeeOrder across all sessions together. Callers grouping by
      // sessionId keep that order within each session. DISTINCT removes the repeats caused by a
      // session being in several requested groups.
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT DISTINCT
          |  attendee.firstName,
          |  attendee.lastName,
          |  attendee.company,
          |  attendee.thumbnail,
          |  sessionSpeaker.sessionId
          |FROM attendee
          |JOIN sessionSpeaker
          |  ON sessionSpeaker.attendeeId = attendee.attendeeId
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = sessionSpeaker.sessionId
          |  AND sessionGroup.groupId IN $groupsIndexes
          |WHERE attendee.eventId = ?2
          |AND attendee.locale = ?3
          |ORDER BY sessionSpeaker.attendeeOrder ASC
          """.trimMargin(),
          parameters = groups.size + 2
      ) {
        groups.forEachIndexed { index, groupId ->
          bindLong(index + 4, groupId)
        }
        bindLong(2, eventId)
        bindString(3, locale)
      }
    }

    override fun toString(): String = "Schedule.sq:scheduleSpeaker"
  }

  /**
   * Tags attached to sessions in the given groups, one row per tag and session pair, ordered by
   * tagOrder. The tag whose serverId equals excludedTagId is left out.
   */
  private inner class ScheduleTag<out T : Any>(
    @JvmField val groups: Collection<Long>,
    @JvmField val eventId: Long,
    @JvmField val locale: String,
    @JvmField val excludedTagId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(scheduleTagQueries, mapper) {
    override fun execute(): SqlCursor {
      // Groups start at ?5, after the fixed ?2 to ?4. For example, groups [8, 9] gives (?5,?6),
      // and parameters is 2 + 3 = 5.
      val groupsIndexes = createArguments(count = groups.size, offset = 5)
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT DISTINCT
          |  tag.name,
          |  tag.color,
          |  tag.visibility,
          |  sessionTag.sessionId
          |FROM tag
          |JOIN sessionTag
          |  ON sessionTag.tagId = tag.serverId
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = sessionTag.sessionId
          |  AND sessionGroup.groupId IN $groupsIndexes
          |WHERE tag.eventId = ?2
          |AND tag.contentLocale = ?3
          |AND tag.serverId != ?4
          |ORDER BY sessionTag.tagOrder ASC
          """.trimMargin(),
          parameters = groups.size + 3
      ) {
        groups.forEachIndexed { index, groupId ->
          bindLong(index + 5, groupId)
        }
        bindLong(2, eventId)
        bindString(3, locale)
        // excludedTagId is bound as ?4 for the != filter.
        bindLong(4, excludedTagId)
      }
    }

    override fun toString(): String = "Schedule.sq:scheduleTag"
  }

  /**
   * Locations linked to sessions in the given groups, one row per location and session pair,
   * ordered by locationOrder.
   */
  private inner class ScheduleLocation<out T : Any>(
    @JvmField val groups: Collection<Long>,
    @JvmField val eventId: Long,
    @JvmField val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(scheduleLocationQueries, mapper) {
    override fun execute(): SqlCursor {
      // Groups start at ?4, so parameters = groups.size + 2 covers them plus eventId and locale.
      val groupsIndexes = createArguments(count = groups.size, offset = 4)
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT DISTINCT
          |  location.serverId,
          |  location.name,
          |  location.position,
          |  sessionLocation.sessionId
          |FROM location
          |JOIN sessionLocation
          |  ON sessionLocation.locationId = location.serverId
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = sessionLocation.sessionId
          |  AND sessionGroup.groupId IN $groupsIndexes
          |WHERE location.eventId = ?2
          |AND location.contentLocale = ?3
          |ORDER BY sessionLocation.locationOrder ASC
          """.trimMargin(),
          parameters = groups.size + 2
      ) {
        groups.forEachIndexed { index, groupId ->
          bindLong(index + 4, groupId)
        }
        bindLong(2, eventId)
        bindString(3, locale)
      }
    }

    override fun toString(): String = "Schedule.sq:scheduleLocation"
  }

  /**
   * Number of distinct locations used by sessions in the given groups. This query yields a single
   * row.
   */
  private inner class ScheduleLocationCount<out T : Any>(
    @JvmField val groups: Collection<Long>,
    @JvmField val eventId: Long,
    @JvmField val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(scheduleLocationCountQueries, mapper) {
    override fun execute(): SqlCursor {
      val groupsIndexes = createArguments(count = groups.size, offset = 4)
      // COUNT(DISTINCT ...) counts a location once even when many sessions or groups reach it. It
      // yields 0 rather than no row when nothing matches.
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT COUNT(DISTINCT location.serverId)
          |FROM location
          |JOIN sessionLocation
          |  ON sessionLocation.locationId = location.serverId
          |JOIN sessionGroup
          |  ON sessionGroup.sessionId = sessionLocation.sessionId
          |  AND sessionGroup.groupId IN $groupsIndexes
          |WHERE location.eventId = ?2
          |AND location.contentLocale = ?3
          """.trimMargin(),
          parameters = groups.size + 2
      ) {
        groups.forEachIndexed { index, groupId ->
          bindLong(index + 4, groupId)
        }
        bindLong(2, eventId)
        bindString(3, locale)
      }
    }

    override fun toString(): String = "Schedule.sq:scheduleLocationCount"
  }

  /**
   * Advertisements assigned to any of the given groups for this event and locale, ordered by start
   * date and then title.
   */
  private inner class ScheduleAdvertisement<out T : Any>(
    @JvmField val groups: Collection<Long>,
    @JvmField val eventId: Long,
    @JvmField val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(scheduleAdvertisementQueries, mapper) {
    override fun execute(): SqlCursor {
      // Groups start at ?4, after eventId ?2 and locale ?3.
      val groupsIndexes = createArguments(count = groups.size, offset = 4)
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT DISTINCT
          |  advertisement.serverId,
          |  advertisement.eventId,
          |  advertisement.title,
          |  advertisement.startDate,
          |  advertisement.endDate,
          |  advertisement.image,
          |  advertisement.shouldShowTitle,
          |  advertisement.titleColor,
          |  advertisement.logo,
          |  advertisement.site,
          |  advertisement.startColor,
          |  advertisement.endColor,
          |  advertisement.onTapAction,
          |  advertisement.backgroundStyle
          |FROM advertisement
          |JOIN advertisementGroup
          |  ON advertisementGroup.advertisementId = advertisement.serverId
          |  AND advertisementGroup.groupId IN $groupsIndexes
          |WHERE advertisement.eventId = ?2
          |AND advertisement.contentLocale = ?3
          |ORDER BY advertisement.startDate ASC, advertisement.title ASC
          """.trimMargin(),
          parameters = groups.size + 2
      ) {
        groups.forEachIndexed { index, groupId ->
          bindLong(index + 4, groupId)
        }
        bindLong(2, eventId)
        bindString(3, locale)
      }
    }

    override fun toString(): String = "Schedule.sq:scheduleAdvertisement"
  }

  /**
   * Advertisements in the given groups that are linked to the location whose serverId equals
   * locationId.
   */
  private inner class ScheduleAdvertisementForLocation<out T : Any>(
    @JvmField val groups: Collection<Long>,
    @JvmField val eventId: Long,
    @JvmField val locationId: Long,
    @JvmField val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(scheduleAdvertisementForLocationQueries, mapper) {
    override fun execute(): SqlCursor {
      // Groups start at ?5. Here ?2 is the location, ?3 the event and ?4 the locale, an order that
      // differs from the other advertisement queries.
      val groupsIndexes = createArguments(count = groups.size, offset = 5)
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT DISTINCT
          |  advertisement.serverId,
          |  advertisement.eventId,
          |  advertisement.title,
          |  advertisement.startDate,
          |  advertisement.endDate,
          |  advertisement.image,
          |  advertisement.shouldShowTitle,
          |  advertisement.titleColor,
          |  advertisement.logo,
          |  advertisement.site,
          |  advertisement.startColor,
          |  advertisement.endColor,
          |  advertisement.onTapAction,
          |  advertisement.backgroundStyle
          |FROM advertisement
          |JOIN advertisementGroup
          |  ON advertisementGroup.advertisementId = advertisement.serverId
          |  AND advertisementGroup.groupId IN $groupsIndexes
          |JOIN advertisementLocation
          |  ON advertisementLocation.advertisementId = advertisement.serverId
          |JOIN location
          |  ON location.serverId = advertisementLocation.locationId
          |  AND location.serverId = ?2
          |WHERE advertisement.eventId = ?3
          |AND advertisement.contentLocale = ?4
          |ORDER BY advertisement.startDate ASC, advertisement.title ASC
          """.trimMargin(),
          parameters = groups.size + 3
      ) {
        groups.forEachIndexed { index, groupId ->
          bindLong(index + 5, groupId)
        }
        // locationId is bound as ?2 and eventId as ?3, matching where the SQL uses each number.
        bindLong(2, locationId)
        bindLong(3, eventId)
        bindString(4, locale)
      }
    }

    override fun toString(): String = "Schedule.sq:scheduleAdvertisementForLocation"
  }

  /**
   * Advertisement search. It returns advertisements in the given groups whose title contains
   * query, plus those linked to any of locations.
   */
  private inner class ScheduleAdvertisementForQuery<out T : Any>(
    @JvmField val groups: Collection<Long>,
    @JvmField val eventId: Long,
    @JvmField val locale: String,
    @JvmField val query: String,
    @JvmField val locations: Collection<Long>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(scheduleAdvertisementForQueryQueries, mapper) {
    override fun execute(): SqlCursor {
      // Groups start at ?5 and locations follow. For example, groups [1, 2] and locations [3] give
      // (?5,?6) and (?7), and parameters = 3 + 2 + 1 = 6.
      val groupsIndexes = createArguments(count = groups.size, offset = 5)
      val locationsIndexes = createArguments(count = locations.size,
          offset = 5 + groups.size)
      // The branches have no DISTINCT, but UNION itself removes duplicate rows, so an
      // advertisement matched by both title and location appears once. There is no ORDER BY on the
      // result.
      return driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT
          |  advertisement.serverId,
          |  advertisement.eventId,
          |  advertisement.title,
          |  advertisement.startDate,
          |  advertisement.endDate,
          |  advertisement.image,
          |  advertisement.shouldShowTitle,
          |  advertisement.titleColor,
          |  advertisement.logo,
          |  advertisement.site,
          |  advertisement.startColor,
          |  advertisement.endColor,
          |  advertisement.onTapAction,
          |  advertisement.backgroundStyle
          |FROM advertisement
          |JOIN advertisementGroup
          |  ON advertisementGroup.advertisementId = advertisement.serverId
          |  AND advertisementGroup.groupId IN $groupsIndexes
          |WHERE advertisement.eventId = ?2
          |AND advertisement.contentLocale = ?3
          |AND advertisement.title LIKE ('%%' || ?4 || '%%')
          |
          |UNION
          |
          |SELECT
          |  advertisement.serverId,
          |  advertisement.eventId,
          |  advertisement.title,
          |  advertisement.startDate,
          |  advertisement.endDate,
          |  advertisement.image,
          |  advertisement.shouldShowTitle,
          |  advertisement.titleColor,
          |  advertisement.logo,
          |  advertisement.site,
          |  advertisement.startColor,
          |  advertisement.endColor,
          |  advertisement.onTapAction,
          |  advertisement.backgroundStyle
          |FROM advertisement
          |JOIN advertisementGroup
          |  ON advertisementGroup.advertisementId = advertisement.serverId
          |  AND advertisementGroup.groupId IN $groupsIndexes
          |JOIN advertisementLocation
          |  ON advertisementLocation.advertisementId = advertisement.serverId
          |  AND advertisementLocation.locationId IN $locationsIndexes
          |WHERE advertisement.eventId = ?2
          |AND advertisement.contentLocale = ?3
          """.trimMargin(),
          parameters = 3 + groups.size + locations.size
      ) {
        groups.forEachIndexed { index, groupId ->
          bindLong(index + 5, groupId)
        }
        bindLong(2, eventId)
        bindString(3, locale)
        // The raw query string is bound as ?4 and used in the title LIKE. Percent or underscore
        // characters inside it act as wildcards.
        bindString(4, query)
        locations.forEachIndexed { index, locationId ->
          bindLong(index + 5 + groups.size, locationId)
        }
      }
    }

    override fun toString(): String = "Schedule.sq:scheduleAdvertisementForQuery"
  }

  /**
   * The mapper reads columns by position, in the SELECT's order. Dates are decoded from stored
   * longs through the session adapters. isFavorite becomes true when the EXISTS column is 1. The
   * !! calls throw if a column read as non-null holds NULL.
   */
  override fun <T : Any> scheduleSession(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    groupIds: Collection<Long>,
    locale: String,
    mapper: (
      serverId_: Long,
      eventId_: Long,
      title: String,
      start_date: Date,
      end_date: Date,
      icon: String?,
      style: SessionStyle,
      isFavorite: Boolean
    ) -> T
  ): Query<T> = ScheduleSession(eventId, deviceId, favoriteType, groupIds, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      database.sessionAdapter.startDateAdapter.decode(cursor.getLong(3)!!),
      database.sessionAdapter.endDateAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5),
      database.sessionAdapter.styleAdapter.decode(cursor.getString(6)!!),
      cursor.getLong(7)!! == 1L
    )
  }

  /**
   * Reads the same eight columns as scheduleSession; only the filtering in
   * ScheduleSessionForLocation differs.
   */
  override fun <T : Any> scheduleSessionForLocation(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    groups: Collection<Long>,
    locationId: Long,
    locale: String,
    mapper: (
      serverId_: Long,
      eventId_: Long,
      title: String,
      start_date: Date,
      end_date: Date,
      icon: String?,
      style: SessionStyle,
      isFavorite: Boolean
    ) -> T
  ): Query<T> = ScheduleSessionForLocation(eventId, deviceId, favoriteType, groups, locationId,
      locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      database.sessionAdapter.startDateAdapter.decode(cursor.getLong(3)!!),
      database.sessionAdapter.endDateAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5),
      database.sessionAdapter.styleAdapter.decode(cursor.getString(6)!!),
      cursor.getLong(7)!! == 1L
    )
  }

  /**
   * The style column is decoded back to SessionStyle. Rows admitted through styleEvent or
   * styleFiller therefore carry those styles.
   */
  override fun <T : Any> scheduleSessionForTags(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    groups: Collection<Long>,
    tagIds: Collection<Long>,
    styleEvent: SessionStyle,
    styleFiller: SessionStyle,
    locale: String,
    mapper: (
      serverId_: Long,
      eventId_: Long,
      title: String,
      start_date: Date,
      end_date: Date,
      icon: String?,
      style: SessionStyle,
      isFavorite: Boolean
    ) -> T
  ): Query<T> = ScheduleSessionForTags(eventId, deviceId, favoriteType, groups, tagIds, styleEvent,
      styleFiller, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      database.sessionAdapter.startDateAdapter.decode(cursor.getLong(3)!!),
      database.sessionAdapter.endDateAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5),
      database.sessionAdapter.styleAdapter.decode(cursor.getString(6)!!),
      cursor.getLong(7)!! == 1L
    )
  }

  /**
   * Argument order here follows the interface (groups first), not the order used by the other
   * session queries. A mix-up of the positional arguments would go unnoticed whenever the types
   * match.
   */
  override fun <T : Any> favoriteScheduleSession(
    groups: Collection<Long>,
    deviceId: String,
    eventId: Long,
    favoriteType: FavoriteType,
    locale: String,
    styles: Collection<SessionStyle>,
    mapper: (
      serverId_: Long,
      eventId_: Long,
      title: String,
      start_date: Date,
      end_date: Date,
      icon: String?,
      style: SessionStyle,
      isFavorite: Boolean
    ) -> T
  ): Query<T> = FavoriteScheduleSession(groups, deviceId, eventId, favoriteType, locale, styles) {
      // isFavorite is decoded like the others, but it is 1 on every row of this query.
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      database.sessionAdapter.startDateAdapter.decode(cursor.getLong(3)!!),
      database.sessionAdapter.endDateAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5),
      database.sessionAdapter.styleAdapter.decode(cursor.getString(6)!!),
      cursor.getLong(7)!! == 1L
    )
  }

  /**
   * The query string is passed through unchanged. The wildcards are added in the SQL, so callers
   * should not add % themselves.
   */
  override fun <T : Any> scheduleSessionForQuery(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    groups: Collection<Long>,
    locale: String,
    query: String,
    locations: Collection<Long>,
    speakerIds: Collection<Long>,
    mapper: (
      serverId_: Long,
      eventId_: Long,
      title: String,
      start_date: Date,
      end_date: Date,
      icon: String?,
      style: SessionStyle,
      isFavorite: Boolean
    ) -> T
  ): Query<T> = ScheduleSessionForQuery(eventId, deviceId, favoriteType, groups, locale, query,
      locations, speakerIds) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      database.sessionAdapter.startDateAdapter.decode(cursor.getLong(3)!!),
      database.sessionAdapter.endDateAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5),
      database.sessionAdapter.styleAdapter.decode(cursor.getString(6)!!),
      cursor.getLong(7)!! == 1L
    )
  }

  /**
   * Uses the ScheduleSpeakerRow constructor as the mapper, so its parameter order must match the
   * mapper's column order.
   */
  override fun scheduleSpeaker(
    groups: Collection<Long>,
    eventId: Long,
    locale: String
  ): Query<ScheduleSpeakerRow> = scheduleSpeaker(groups, eventId, locale, ::ScheduleSpeakerRow)

  /**
   * Name, company and thumbnail columns may be NULL and pass through as null. Only sessionId is
   * forced non-null.
   */
  fun <T : Any> scheduleSpeaker(
    groups: Collection<Long>,
    eventId: Long,
    locale: String,
    mapper: (
      first_name: String?,
      last_name: String?,
      company: String?,
      thumbnail: String?,
      sessionId: Long
    ) -> T
  ): Query<T> = ScheduleSpeaker(groups, eventId, locale) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!
    )
  }

  /**
   * Uses the ScheduleTagRow constructor as the mapper, so its parameters must follow name, color,
   * visibility, sessionId.
   */
  override fun scheduleTag(
    groups: Collection<Long>,
    eventId: Long,
    locale: String,
    excludedTagId: Long
  ): Query<ScheduleTagRow> = scheduleTag(groups, eventId, locale, excludedTagId, ::ScheduleTagRow)

  /**
   * Color is stored as a long and visibility as text. Both are decoded with the tag adapters
   * before reaching the mapper.
   */
  fun <T : Any> scheduleTag(
    groups: Collection<Long>,
    eventId: Long,
    locale: String,
    excludedTagId: Long,
    mapper: (
      name: String,
      color: Color,
      visibility: TagVisibility,
      sessionId: Long
    ) -> T
  ): Query<T> = ScheduleTag(groups, eventId, locale, excludedTagId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      database.tagAdapter.colorAdapter.decode(cursor.getLong(1)!!),
      database.tagAdapter.visibilityAdapter.decode(cursor.getString(2)!!),
      cursor.getLong(3)!!
    )
  }

  /**
   * Uses the ScheduleLocationRow constructor as the mapper, so its parameter order must match
   * serverId, name, position, sessionId.
   */
  override fun scheduleLocation(
    groups: Collection<Long>,
    eventId: Long,
    locale: String
  ): Query<ScheduleLocationRow> = scheduleLocation(groups, eventId, locale, ::ScheduleLocationRow)

  /**
   * All four columns are read as non-null. A NULL name or position in a stored row would throw
   * here.
   */
  fun <T : Any> scheduleLocation(
    groups: Collection<Long>,
    eventId: Long,
    locale: String,
    mapper: (
      serverId: Long,
      name: String,
      position: Long,
      sessionId: Long
    ) -> T
  ): Query<T> = ScheduleLocation(groups, eventId, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  /**
   * The single COUNT column is never NULL, so the !! holds and the result is a plain Long.
   */
  override fun scheduleLocationCount(
    groups: Collection<Long>,
    eventId: Long,
    locale: String
  ): Query<Long> = ScheduleLocationCount(groups, eventId, locale) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Optional color columns go through ?.let, so a NULL stays null instead of being decoded.
   * shouldShowTitle is true only for a stored 1. onTapAction and backgroundStyle are decoded from
   * text and must be present.
   */
  override fun <T : Any> scheduleAdvertisement(
    groups: Collection<Long>,
    eventId: Long,
    locale: String,
    mapper: (
      serverId: Long,
      eventId: Long,
      title: String,
      startDate: Date,
      endDate: Date,
      image: String?,
      shouldShowTitle: Boolean,
      titleColor: Color?,
      logo: String?,
      site: String?,
      startColor: Color?,
      endColor: Color?,
      onTapAction: AdvertisementOnTapAction,
      backgroundStyle: AdvertisementBackgroundStyle
    ) -> T
  ): Query<T> = ScheduleAdvertisement(groups, eventId, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      database.advertisementAdapter.startDateAdapter.decode(cursor.getLong(3)!!),
      database.advertisementAdapter.endDateAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5),
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)?.let { database.advertisementAdapter.titleColorAdapter.decode(it) },
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10)?.let { database.advertisementAdapter.startColorAdapter.decode(it) },
      cursor.getLong(11)?.let { database.advertisementAdapter.endColorAdapter.decode(it) },
      database.advertisementAdapter.onTapActionAdapter.decode(cursor.getString(12)!!),
      database.advertisementAdapter.backgroundStyleAdapter.decode(cursor.getString(13)!!)
    )
  }

  /**
   * Uses the same column layout and decoding as scheduleAdvertisement; only the location filter in
   * the query differs.
   */
  override fun <T : Any> scheduleAdvertisementForLocation(
    groups: Collection<Long>,
    eventId: Long,
    locationId: Long,
    locale: String,
    mapper: (
      serverId: Long,
      eventId: Long,
      title: String,
      startDate: Date,
      endDate: Date,
      image: String?,
      shouldShowTitle: Boolean,
      titleColor: Color?,
      logo: String?,
      site: String?,
      startColor: Color?,
      endColor: Color?,
      onTapAction: AdvertisementOnTapAction,
      backgroundStyle: AdvertisementBackgroundStyle
    ) -> T
  ): Query<T> = ScheduleAdvertisementForLocation(groups, eventId, locationId, locale) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      database.advertisementAdapter.startDateAdapter.decode(cursor.getLong(3)!!),
      database.advertisementAdapter.endDateAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5),
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)?.let { database.advertisementAdapter.titleColorAdapter.decode(it) },
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10)?.let { database.advertisementAdapter.startColorAdapter.decode(it) },
      cursor.getLong(11)?.let { database.advertisementAdapter.endColorAdapter.decode(it) },
      database.advertisementAdapter.onTapActionAdapter.decode(cursor.getString(12)!!),
      database.advertisementAdapter.backgroundStyleAdapter.decode(cursor.getString(13)!!)
    )
  }

  /**
   * Decodes rows exactly like the other advertisement queries. The UNION branches select the same
   * fourteen columns in the same order, so positions 0 to 13 hold for every row.
   */
  override fun <T : Any> scheduleAdvertisementForQuery(
    groups: Collection<Long>,
    eventId: Long,
    locale: String,
    query: String,
    locations: Collection<Long>,
    mapper: (
      serverId: Long,
      eventId: Long,
      title: String,
      startDate: Date,
      endDate: Date,
      image: String?,
      shouldShowTitle: Boolean,
      titleColor: Color?,
      logo: String?,
      site: String?,
      startColor: Color?,
      endColor: Color?,
      onTapAction: AdvertisementOnTapAction,
      backgroundStyle: AdvertisementBackgroundStyle
    ) -> T
  ): Query<T> = ScheduleAdvertisementForQuery(groups, eventId, locale, query, locations) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      database.advertisementAdapter.startDateAdapter.decode(cursor.getLong(3)!!),
      database.advertisementAdapter.endDateAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5),
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)?.let { database.advertisementAdapter.titleColorAdapter.decode(it) },
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10)?.let { database.advertisementAdapter.startColorAdapter.decode(it) },
      cursor.getLong(11)?.let { database.advertisementAdapter.endColorAdapter.decode(it) },
      database.advertisementAdapter.onTapActionAdapter.decode(cursor.getString(12)!!),
      database.advertisementAdapter.backgroundStyleAdapter.decode(cursor.getString(13)!!)
    )
  }
}
