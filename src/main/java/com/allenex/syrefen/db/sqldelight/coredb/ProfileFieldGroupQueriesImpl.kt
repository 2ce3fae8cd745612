/*
 * Stores and reads profile field groups in the profileFieldGroup table, keyed by event and locale,
 * through an SqlDriver. Reads return a Query whose SELECT runs on each execute, and each row goes
 * to a caller mapper. Save and delete write through the driver and then call notifyQueries with
 * the shared queries list, so listening queries are told to refresh.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.GroupValue
import com.allenex.syrefen.db.sqldelight.ProfileFieldGroupEntity
import com.allenex.syrefen.db.sqldelight.ProfileFieldGroupQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class ProfileFieldGroupQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), ProfileFieldGroupQueries {
  /**
   * Shared by every ProfileFieldGroups query and passed to notifyQueries after each write.
   */
  internal val queries: MutableList<Query<*>> = copyOnWriteList()

  public fun <T : Any> profileFieldGroups(eventId: Long, locale: String, mapper:
      (id: String,
      title: String,
      icon: String?) -> T): Query<T> = ProfileFieldGroups(eventId, locale) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)
    )
  }

  public override fun profileFieldGroups(eventId: Long, locale: String): Query<ProfileFieldGroupEntity> =
      profileFieldGroups(eventId, locale) { id, title, icon ->
    ProfileFieldGroupEntity.Row(id, title, icon)
  }

  public override fun save(profileFieldGroup: GroupValue) {
    // Values bind in table column order; a row that conflicts on a unique constraint is replaced,
    // not duplicated.
    driver.execute(-1455496207, """INSERT OR REPLACE INTO profileFieldGroup VALUES (?, ?, ?, ?, ?, ?)""",
        6) {
      bindString(1, profileFieldGroup.id)
      bindLong(2, profileFieldGroup.eventId)
      bindString(3, profileFieldGroup.locale)
      bindString(4, profileFieldGroup.title)
      bindString(5, profileFieldGroup.icon)
      bindLong(6, profileFieldGroup.position)
    }
    notifyQueries(-1455496207, { database.profileFieldGroupQueries.queries })
  }

  public override fun delete(eventId: Long, locale: String) {
    // Removes every group for one event in one locale.
    driver.execute(1001446175, """
        |DELETE FROM profileFieldGroup
        |WHERE eventId = ?1
        |AND locale = ?2
        """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }
    notifyQueries(1001446175, { database.profileFieldGroupQueries.queries })
  }

  private inner class ProfileFieldGroups<out T : Any>(
    public val eventId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queries, mapper) {
    /**
     * Rows come back sorted by the position written as parameter 6 in save.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(-1199393415, """
    |SELECT
    |  id,
    |  title,
    |  icon
    |FROM profileFieldGroup
    |WHERE eventId = ?1
    |AND locale = ?2
    |ORDER BY position ASC
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, locale)
    }

    public override fun toString(): String = "ProfileFieldGroup.sq:profileFieldGroups"
  }
}
