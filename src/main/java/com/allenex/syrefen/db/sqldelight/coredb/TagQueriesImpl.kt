/*
 * Reads and writes rows of the tag table through an SqlDriver and exposes the reads as observable
 * Query objects. Each read builds a private Query subclass that holds its bind values and re-runs
 * its SELECT on every execute. The mapper lambdas turn cursor columns into Tag2 rows, decoding
 * color and visibility through the database's tag adapters. Each write runs its statement and then
 * notifies the listener lists of this class and several other query classes. Those queries are
 * then marked stale and re-read the table.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.Color
import com.allenex.syrefen.db.sqldelight.Tag2
import com.allenex.syrefen.db.sqldelight.TagQueries
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Shares the database's driver with the other query classes; the database object reaches their
 * listener lists during notifications.
 */
internal class TagQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), TagQueries {
  fun <T : Any> getTag(
    eventId: Long,
    serverId: Long,
    locale: String,
    mapper: (
      id: String,
      eventId: Long,
      serverId: Long,
      locale: String,
      name: String,
      color: Color,
      visibility: TagVisibility
    ) -> T
  ): Query<T> {
    // Columns are read by position 0 to 6 from tag.* (id, serverId, eventId, ...); the mapper takes
    // eventId before serverId. A null in any column throws at the !!.
    return Tag(eventId, serverId, locale) { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getLong(2)!!,
        cursor.getLong(1)!!,
        cursor.getString(3)!!,
        cursor.getString(4)!!,
        database.tagAdapter.colorAdapter.decode(cursor.getLong(5)!!),
        database.tagAdapter.visibilityAdapter.decode(cursor.getString(6)!!)
      )
    }
  }

  /**
   * Builds each row as a Tag2.TagModelImpl, passing the mapper's arguments straight through in the
   * mapper's order.
   */
  override fun getTag(eventId: Long, serverId: Long, locale: String): Query<Tag2> =
      getTag(eventId, serverId, locale) { id, eventId_, serverId_, locale_, name, color, visibility
        ->
    Tag2.TagModelImpl(id, eventId_, serverId_, locale_, name, color, visibility)
  }

  /**
   * COUNT(*) always returns exactly one row, so column 0 is never null even when no tags match.
   */
  override fun getTagsCount(eventId: Long, locale: String): Query<Long> =
      TagsCount(eventId, locale) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Uses the same column positions and eventId/serverId swap as getTag; only the row filter and
   * ordering differ.
   */
  fun <T : Any> getTags(
    eventId: Long,
    locale: String,
    serverId: Long,
    mapper: (
      id: String,
      eventId: Long,
      serverId: Long,
      locale: String,
      name: String,
      color: Color,
      visibility: TagVisibility
    ) -> T
  ): Query<T> {
    return Tags(eventId, locale, serverId) { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getLong(2)!!,
        cursor.getLong(1)!!,
        cursor.getString(3)!!,
        cursor.getString(4)!!,
        database.tagAdapter.colorAdapter.decode(cursor.getLong(5)!!),
        database.tagAdapter.visibilityAdapter.decode(cursor.getString(6)!!)
      )
    }
  }

  override fun getTags(eventId: Long, locale: String, serverId: Long): Query<Tag2> =
      getTags(eventId, locale, serverId) { id, eventId_, serverId_, locale_, name, color, visibility
        ->
    Tag2.TagModelImpl(id, eventId_, serverId_, locale_, name, color, visibility)
  }

  /**
   * VALUES has no column list, so the bind order must follow the table's column order: id,
   * serverId, eventId, contentLocale, name, color, visibility. OR REPLACE overwrites a row that
   * conflicts on a unique constraint instead of failing.
   */
  override fun insertTag(tag: Tag2) {
    driver.execute(490427033,
        """INSERT OR REPLACE INTO tag VALUES (?, ?, ?, ?, ?, ?, ?)""", 7) {
          bindString(1, tag.id)
          bindLong(2, tag.serverId)
          bindLong(3, tag.eventId)
          bindString(4, tag.locale)
          bindString(5, tag.name)
          bindLong(6, database.tagAdapter.colorAdapter.encode(tag.color))
          bindString(7, database.tagAdapter.visibilityAdapter.encode(tag.visibility))
        }
    // The concatenated lists hold every query registered as observing tag data, including queries
    // in other classes. Each of them is told to re-run.
    notifyQueries(490427033) { database.attendeeDetailsQueries.attendeeSessionTag +
        database.sessionDetailsQueries.tagQueries +
        database.tagSelectedQueries.selectedTagsQueries +
        database.tagSelectedQueries.selectedTagsCountQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.scheduleTagQueries +
        database.tagQueries.tagListeners +
        database.tagQueries.tagsListeners +
        database.tagQueries.tagsCountListeners }
  }

  /**
   * Removes every tag of one event in one content locale, whatever its serverId.
   */
  override fun deleteAllTags(eventId: Long, locale: String) {
    driver.execute(-1141179370, """
    |DELETE FROM tag
    |WHERE tag.eventId = ?1
    |AND tag.contentLocale = ?2
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }
    notifyQueries(-1141179370) { database.attendeeDetailsQueries.attendeeSessionTag +
        database.sessionDetailsQueries.tagQueries +
        database.tagSelectedQueries.selectedTagsQueries +
        database.tagSelectedQueries.selectedTagsCountQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.scheduleTagQueries +
        database.tagQueries.tagListeners +
        database.tagQueries.tagsListeners +
        database.tagQueries.tagsCountListeners }
  }

  override fun deleteAllExceptTags(
    eventId: Long,
    locale: String,
    tagsToKeep: Collection<Long>
  ) {
    // Placeholders start at ?3 because ?1 and ?2 are already used. For example, two ids to keep
    // produce (?3, ?4), and four arguments are bound in total.
    val tagsToKeepIndexes = createArguments(count = tagsToKeep.size, offset = 3)
    // The identifier is null because the SQL text changes with the number of kept ids, so no
    // single prepared statement fits every call.
    driver.execute(null, """
    |DELETE FROM tag
    |WHERE tag.eventId = ?1
    |AND tag.contentLocale = ?2
    |AND tag.serverId NOT IN $tagsToKeepIndexes
    """.trimMargin(), 2 + tagsToKeep.size) {
      bindLong(1, eventId)
      bindString(2, locale)
      // Binds the kept ids in iteration order, so the id at index i fills placeholder ?(3 + i).
      tagsToKeep.forEachIndexed { index, tagsToKeep_ ->
          bindLong(3 + index, tagsToKeep_)
      }
    }
    notifyQueries(52364495) { database.attendeeDetailsQueries.attendeeSessionTag +
        database.sessionDetailsQueries.tagQueries +
        database.tagSelectedQueries.selectedTagsQueries +
        database.tagSelectedQueries.selectedTagsCountQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.scheduleTagQueries +
        database.tagQueries.tagListeners +
        database.tagQueries.tagsListeners +
        database.tagQueries.tagsCountListeners }
  }

  /**
   * Each list is passed to one Query subclass below; queries with active listeners are registered
   * here. A copy-on-write list lets notification loops run while listeners are being added or
   * removed.
   */
  internal val tagListeners: MutableList<Query<*>> = copyOnWriteList()

  internal val tagsListeners: MutableList<Query<*>> = copyOnWriteList()

  internal val tagsCountListeners: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The bind values are stored as fields, so every re-execution after a notification reads the
   * same rows with the same arguments.
   */
  private inner class Tag<out T : Any>(
    @JvmField public val eventId: Long,
    @JvmField public val serverId: Long,
    @JvmField public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(tagListeners, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1050395718, """
    |SELECT tag.* FROM tag
    |WHERE tag.eventId = ?1
    |AND tag.serverId = ?2
    |AND tag.contentLocale = ?3
    """.trimMargin(), 3) {
      bindLong(1, eventId)
      bindLong(2, serverId)
      bindString(3, locale)
    }

    override fun toString(): String = "Tag.sq:tag"
  }

  private inner class Tags<out T : Any>(
    @JvmField public val eventId: Long,
    @JvmField public val locale: String,
    @JvmField public val serverId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(tagsListeners, mapper) {
    /**
     * Tags whose serverId differs from ?3 sort first, and the matching tag sorts last; each group
     * is ordered by name. For example, with ?3 = 5 and tags (5, "A"), (7, "B"), (3, "C"), the
     * result is B, C, A.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1797471225, """
    |SELECT tag.* FROM tag
    |WHERE tag.eventId = ?1
    |AND tag.contentLocale = ?2
    |ORDER BY
    |    CASE WHEN tag.serverId != ?3 THEN 1 ELSE 2 END,
    |    tag.name ASC
    """.trimMargin(), 3) {
      bindLong(1, eventId)
      bindString(2, locale)
      bindLong(3, serverId)
    }

    override fun toString(): String = "Tag.sq:tags"
  }

  private inner class TagsCount<out T : Any>(
    @JvmField public val eventId: Long,
    @JvmField public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(tagsCountListeners, mapper) {
    /**
     * Counts the same event and locale scope that deleteAllTags clears.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1836365974, """
    |SELECT COUNT(*) FROM tag
    |WHERE tag.eventId = ?1
    |AND tag.contentLocale = ?2
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }

    override fun toString(): String = "Tag.sq:tagsCount"
  }
}
