/*
 * Reads and writes rows of the favorite table through a SqlDriver, encoding the type and
 * updateTime columns with the adapters on database.favoriteAdapter and storing booleans as 1 or 0.
 * Each read returns a Query subclass that keeps its bound arguments, runs its SELECT whenever it
 * is executed and turns each cursor row into a value with the mapper it was given. Each write runs
 * one statement and then calls notifyQueries with the listener lists of this class and of the
 * attendee, schedule and session query groups, so their live queries are told to re-run. The five
 * copy-on-write lists are the state shared between the query classes and those notifications.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.Favorite
import com.allenex.syrefen.db.sqldelight.FavoriteQueries
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import java.util.Date

/**
 * Inherits transaction handling from TransacterImpl on the same driver, so the writes below can be
 * grouped by callers into one transaction.
 */
internal class FavoriteQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), FavoriteQueries {
  /**
   * Each list holds the Query objects of one kind that currently have listeners; copyOnWriteList
   * lets notifyQueries walk a list while listeners are added or removed on another thread.
   */
  internal val favoriteTables: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Passed to FavoriteExists as its listener list.
   */
  internal val favoriteExistsTables: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Passed to Favorites as its listener list.
   */
  internal val favoritesTables: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Passed to Created as its listener list.
   */
  internal val createdTables: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Passed to Deleted as its listener list.
   */
  internal val deletedTables: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Cursor columns 0 to 7 follow the column order of favorite.*: id, serverId, type, entityId,
   * eventId, deviceId, isDeleted, updateTime; the mapper takes eventId before entityId. Reordering
   * the table's columns shifts every index here. isDeleted reads as true only for a stored 1; any other value maps to false.
   */
  fun <T : Any> favorites(
    eventId: kotlin.Long,
    deviceId: kotlin.String,
    entityId: kotlin.Long,
    type: FavoriteType,
    mapper: (
      id: kotlin.Long,
      serverId: kotlin.String?,
      type: FavoriteType,
      eventId: kotlin.Long,
      entityId: kotlin.Long,
      deviceId: kotlin.String,
      isDeleted: kotlin.Boolean,
      updateTime: Date?
    ) -> T
  ): Query<T> = Favorites(eventId, deviceId, entityId, type) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      database.favoriteAdapter.typeAdapter.decode(cursor.getString(2)!!),
      cursor.getLong(4)!!,
      cursor.getLong(3)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!! == 1L,
      cursor.getString(7)?.let { database.favoriteAdapter.updateTimeAdapter.decode(it) }
    )
  }

  /**
   * Favorite::Impl is used directly as the mapper, so its parameter order has to match the
   * mapper's order of id, serverId, type, eventId, entityId, deviceId, isDeleted, updateTime.
   */
  override fun favorites(
    eventId: kotlin.Long,
    deviceId: kotlin.String,
    entityId: kotlin.Long,
    type: FavoriteType
  ): Query<Favorite> = favorites(eventId, deviceId, entityId, type, Favorite::Impl)

  /**
   * The SQL always yields a single row holding 0 or 1, so this Query has exactly one result. With
   * isDeleted false, for example, it is true only if an active row matches all four other keys.
   */
  override fun favoriteExists(
    eventId: kotlin.Long,
    isDeleted: kotlin.Boolean,
    deviceId: kotlin.String,
    entityId: kotlin.Long,
    type: FavoriteType
  ): Query<kotlin.Boolean> = FavoriteExists(eventId, isDeleted, deviceId,
      entityId, type) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Returns this device's rows for the event that have no serverId and are not marked deleted; the
   * cursor is mapped column for column as in favorites.
   */
  override fun <T : Any> created(
    eventId: kotlin.Long,
    deviceId: kotlin.String,
    mapper: (
      id: kotlin.Long,
      serverId: kotlin.String?,
      type: FavoriteType,
      eventId: kotlin.Long,
      entityId: kotlin.Long,
      deviceId: kotlin.String,
      isDeleted: kotlin.Boolean,
      updateTime: Date?
    ) -> T
  ): Query<T> = Created(eventId, deviceId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      database.favoriteAdapter.typeAdapter.decode(cursor.getString(2)!!),
      cursor.getLong(4)!!,
      cursor.getLong(3)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!! == 1L,
      cursor.getString(7)?.let { database.favoriteAdapter.updateTimeAdapter.decode(it) }
    )
  }

  /**
   * Returns this device's rows for the event that still hold a serverId but carry isDeleted = 1,
   * mapped as in favorites.
   */
  override fun <T : Any> deleted(
    eventId: kotlin.Long,
    deviceId: kotlin.String,
    mapper: (
      id: kotlin.Long,
      serverId: kotlin.String?,
      type: FavoriteType,
      eventId: kotlin.Long,
      entityId: kotlin.Long,
      deviceId: kotlin.String,
      isDeleted: kotlin.Boolean,
      updateTime: Date?
    ) -> T
  ): Query<T> = Deleted(eventId, deviceId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      database.favoriteAdapter.typeAdapter.decode(cursor.getString(2)!!),
      cursor.getLong(4)!!,
      cursor.getLong(3)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!! == 1L,
      cursor.getString(7)?.let { database.favoriteAdapter.updateTimeAdapter.decode(it) }
    )
  }

  /**
   * INSERT OR REPLACE means a row clashing with a uniqueness constraint on the table is replaced
   * instead of failing. id is left out of the column list, so it takes whatever value the table
   * assigns.
   */
  override fun insert(
    eventId: kotlin.Long,
    deviceId: kotlin.String,
    serverId: kotlin.String?,
    entityId: kotlin.Long,
    type: FavoriteType,
    isDeleted: kotlin.Boolean,
    updateTime: Date?
  ) {
    driver.execute(1819224043, """
    |INSERT OR REPLACE INTO favorite(eventId, deviceId, serverId, entityId, type, isDeleted, updateTime) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)
    """.trimMargin(), 7) {
      bindLong(1, eventId)
      bindString(2, deviceId)
      bindString(3, serverId)
      bindLong(4, entityId)
      bindString(5, database.favoriteAdapter.typeAdapter.encode(type))
      // Stored as 1 or 0 so the mappers' == 1L check and the isDeleted filters in the SELECTs
      // compare against the same values.
      bindLong(6, if (isDeleted) 1L else 0L)
      // A null updateTime binds SQL NULL without going through the adapter, which the mappers read
      // back as null.
      bindString(7, updateTime?.let { database.favoriteAdapter.updateTimeAdapter.encode(it) })
    }
    // Queries from attendeeQueries, scheduleQueries and sessionQueries are in the list too, so
    // their live results are refreshed after any change to this table.
    notifyQueries(1819224043, { database.favoriteQueries.favoriteTables +
        database.favoriteQueries.favoriteExistsTables +
        database.favoriteQueries.favoritesTables +
        database.favoriteQueries.createdTables +
        database.favoriteQueries.deletedTables +
        database.attendeeQueries.listQueries +
        database.attendeeQueries.searchQueries +
        database.scheduleQueries.scheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.sessionQueries.favoriteSessionAlarmQueries })
  }

  /**
   * Writes serverId and updateTime on the row with this id and forces isDeleted to 0. Example: a
   * row with serverId NULL and isDeleted 0 is returned by created; after updateCreated("x", t, id)
   * its serverId is not null, so it drops out of created and, with isDeleted 0, stays out of
   * deleted.
   */
  override fun updateCreated(
    serverId: kotlin.String?,
    updateTime: Date?,
    id: kotlin.Long
  ) {
    driver.execute(-1743464339, """
    |UPDATE favorite
    |SET serverId = ?1,
    |    updateTime = ?2,
    |    isDeleted = 0
    |WHERE favorite.id = ?3
    """.trimMargin(), 3) {
      bindString(1, serverId)
      bindString(2, updateTime?.let { database.favoriteAdapter.updateTimeAdapter.encode(it) })
      bindLong(3, id)
    }
    notifyQueries(-1743464339, { database.favoriteQueries.favoriteTables +
        database.favoriteQueries.favoriteExistsTables +
        database.favoriteQueries.favoritesTables +
        database.favoriteQueries.createdTables +
        database.favoriteQueries.deletedTables +
        database.attendeeQueries.listQueries +
        database.attendeeQueries.searchQueries +
        database.scheduleQueries.scheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.sessionQueries.favoriteSessionAlarmQueries })
  }

  /**
   * Changes only the flag. A row with a serverId and the flag set to 1 shows up in deleted; a row
   * with no serverId and the flag set to 1 matches neither created nor deleted.
   */
  override fun setDeleted(isDeleted: kotlin.Boolean, id: kotlin.Long) {
    driver.execute(-1548929655, """
    |UPDATE favorite
    |SET isDeleted = ?1
    |WHERE favorite.id = ?2
    """.trimMargin(), 2) {
      bindLong(1, if (isDeleted) 1L else 0L)
      bindLong(2, id)
    }
    notifyQueries(-1548929655, { database.favoriteQueries.favoriteTables +
        database.favoriteQueries.favoriteExistsTables +
        database.favoriteQueries.favoritesTables +
        database.favoriteQueries.createdTables +
        database.favoriteQueries.deletedTables +
        database.attendeeQueries.listQueries +
        database.attendeeQueries.searchQueries +
        database.scheduleQueries.scheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.sessionQueries.favoriteSessionAlarmQueries })
  }

  /**
   * Not limited by event or device: a non-null serverId removes every row holding that value, and
   * a null serverId removes every row whose serverId is NULL.
   */
  override fun deleteSynced(serverId: kotlin.String?) {
    // A null serverId has to be matched with IS, so the statement is built per call and not cached
    driver.execute(null, """
    |DELETE FROM favorite
    |WHERE favorite.serverId ${if (serverId == null) "IS" else "="} ?1
    """.trimMargin(), 1) {
      bindString(1, serverId)
    }
    // The notification still passes a fixed identifier even though execute was given null.
    notifyQueries(-103978569, { database.favoriteQueries.favoriteTables +
        database.favoriteQueries.favoriteExistsTables +
        database.favoriteQueries.favoritesTables +
        database.favoriteQueries.createdTables +
        database.favoriteQueries.deletedTables +
        database.attendeeQueries.listQueries +
        database.attendeeQueries.searchQueries +
        database.scheduleQueries.scheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.sessionQueries.favoriteSessionAlarmQueries })
  }

  /**
   * This matches on eventId, entityId and type, so rows of every device are removed, but only
   * those without a serverId.
   */
  override fun deleteNotSynced(
    eventId: kotlin.Long,
    entityId: kotlin.Long,
    type: FavoriteType
  ) {
    driver.execute(-164170032, """
    |DELETE FROM favorite
    |WHERE favorite.eventId = ?1
    |AND favorite.entityId = ?2
    |AND favorite.type = ?3
    |AND favorite.serverId IS NULL
    """.trimMargin(), 3) {
      bindLong(1, eventId)
      bindLong(2, entityId)
      // The type is encoded with the same adapter used by insert, so the stored and bound text
      // compare equal.
      bindString(3, database.favoriteAdapter.typeAdapter.encode(type))
    }
    notifyQueries(-164170032, { database.favoriteQueries.favoriteTables +
        database.favoriteQueries.favoriteExistsTables +
        database.favoriteQueries.favoritesTables +
        database.favoriteQueries.createdTables +
        database.favoriteQueries.deletedTables +
        database.attendeeQueries.listQueries +
        database.attendeeQueries.searchQueries +
        database.scheduleQueries.scheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.sessionQueries.favoriteSessionAlarmQueries })
  }

  /**
   * Removes at most the one row with this id; the notification below fires even when no row
   * matched.
   */
  override fun delete(id: kotlin.Long) {
    driver.execute(1667558109, """
    |DELETE FROM favorite
    |WHERE favorite.id = ?1
    """.trimMargin(), 1) {
      bindLong(1, id)
    }
    notifyQueries(1667558109, { database.favoriteQueries.favoriteTables +
        database.favoriteQueries.favoriteExistsTables +
        database.favoriteQueries.favoritesTables +
        database.favoriteQueries.createdTables +
        database.favoriteQueries.deletedTables +
        database.attendeeQueries.listQueries +
        database.attendeeQueries.searchQueries +
        database.scheduleQueries.scheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForLocationQueries +
        database.scheduleQueries.scheduleSessionForTagsQueries +
        database.scheduleQueries.favoriteScheduleSessionQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries +
        database.sessionQueries.favoriteSessionAlarmQueries })
  }

  /**
   * Keeps the four arguments so execute can bind them again each time the query re-runs after a
   * notification. All four columns are matched, but the query may still return several rows if the
   * table allows duplicates on them.
   */
  private inner class Favorites<out T : Any>(
    @JvmField
    val eventId: kotlin.Long,
    @JvmField
    val deviceId: kotlin.String,
    @JvmField
    val entityId: kotlin.Long,
    @JvmField
    val type: FavoriteType,
    mapper: (SqlCursor) -> T
  ) : Query<T>(favoritesTables, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1205444581, """
    |SELECT favorite.* FROM favorite
    |WHERE favorite.eventId = ?1
    |AND favorite.deviceId = ?2
    |AND favorite.entityId = ?3
    |AND favorite.type = ?4
    """.trimMargin(), 4) {
      bindLong(1, eventId)
      bindString(2, deviceId)
      bindLong(3, entityId)
      // Encoded the same way as on insert so the stored and bound type values compare equal.
      bindString(4, database.favoriteAdapter.typeAdapter.encode(type))
    }

    override fun toString(): String = "Favorite.sq:favorites"
  }

  /**
   * Listens on favoriteExistsTables, so writes in this class re-run it through notifyQueries.
   */
  private inner class FavoriteExists<out T : Any>(
    @JvmField
    val eventId: kotlin.Long,
    @JvmField
    val isDeleted: kotlin.Boolean,
    @JvmField
    val deviceId: kotlin.String,
    @JvmField
    val entityId: kotlin.Long,
    @JvmField
    val type: FavoriteType,
    mapper: (SqlCursor) -> T
  ) : Query<T>(favoriteExistsTables, mapper) {
    /**
     * EXISTS evaluates to 1 or 0, so the cursor always has one row, never an empty result.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1231362122, """
    |SELECT (
    |    EXISTS (
    |        SELECT 1 FROM favorite
    |        WHERE favorite.eventId = ?1
    |        AND favorite.isDeleted = ?2
    |        AND favorite.deviceId = ?3
    |        AND favorite.entityId = ?4
    |        AND favorite.type = ?5
    |    ))
    """.trimMargin(), 5) {
      bindLong(1, eventId)
      // A stored isDeleted other than 0 or 1 matches neither true nor false here.
      bindLong(2, if (isDeleted) 1L else 0L)
      bindString(3, deviceId)
      bindLong(4, entityId)
      bindString(5, database.favoriteAdapter.typeAdapter.encode(type))
    }

    override fun toString(): String = "Favorite.sq:favoriteExists"
  }

  /**
   * Keeps eventId and deviceId for rebinding on every re-run.
   */
  private inner class Created<out T : Any>(
    @JvmField
    val eventId: kotlin.Long,
    @JvmField
    val deviceId: kotlin.String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(createdTables, mapper) {
    /**
     * isDeleted is written without the table prefix; with only favorite in the FROM clause it
     * still means favorite.isDeleted.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-367214602, """
    |SELECT favorite.* FROM favorite
    |WHERE favorite.eventId = ?1
    |AND favorite.deviceId = ?2
    |AND favorite.serverId IS NULL
    |AND isDeleted = 0
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, deviceId)
    }

    override fun toString(): String = "Favorite.sq:created"
  }

  /**
   * Keeps eventId and deviceId for rebinding on every re-run.
   */
  private inner class Deleted<out T : Any>(
    @JvmField
    val eventId: kotlin.Long,
    @JvmField
    val deviceId: kotlin.String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(deletedTables, mapper) {
    /**
     * Selects rows that both hold a serverId and are flagged deleted; a row without a serverId is
     * never returned here, whatever its flag.
     */
    override fun execute(): SqlCursor = driver.executeQuery(154693927, """
    |SELECT favorite.* FROM favorite
    |WHERE favorite.eventId = ?1
    |AND favorite.deviceId = ?2
    |AND favorite.serverId IS NOT NULL
    |AND isDeleted = 1
    """.trimMargin(), 2) {
      bindLong(1, eventId)
      bindString(2, deviceId)
    }

    override fun toString(): String = "Favorite.sq:deleted"
  }
}
