/*
 * Stores and reads indoor map records in the indoorMapInfo table through a SqlDriver. Each read
 * method wraps a caller-supplied row mapper in a private Query subclass. That subclass runs its
 * SQL only when executed and registers in one of three listener lists. The two write methods, save
 * and deleteAll, change the table and then notify all three lists. Any live query of any kind is
 * then told its results may have changed.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.IndoorMapEntity
import com.allenex.syrefen.db.sqldelight.IndoorMapInfoQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class IndoorMapInfoQueriesImpl(
    private val database: CoreDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), IndoorMapInfoQueries {
    /**
     * Holds the live queries built by indoorMapsInfos. Query adds and removes itself here as
     * listeners come and go. A copy-on-write list lets notification iterate a snapshot while the
     * list changes.
     */
    private val indoorMapsInfosQueries: MutableList<Query<*>> = copyOnWriteList()

    private val mapInfoByMapIdQueries: MutableList<Query<*>> = copyOnWriteList()

    private val mapInfoByPinQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * These getters let save and deleteAll reach the lists through database.indoorMapInfoQueries
     * when they notify.
     */
    internal val indoorMapsInfos: MutableList<Query<*>>
        get() = indoorMapsInfosQueries

    internal val mapInfoByMapId: MutableList<Query<*>>
        get() = mapInfoByMapIdQueries

    internal val mapInfoByPin: MutableList<Query<*>>
        get() = mapInfoByPinQueries

    private inner class IndoorMapsInfos<out T : Any>(
        @JvmField
        public val eventId: Long,
        @JvmField
        public val contentLocale: String,
        mapper: (SqlCursor) -> T
    ) : Query<T>(indoorMapsInfosQueries, mapper) {
        /**
         * The leading integer is the statement identifier passed to the driver. The final 2 is the
         * parameter count, which must match the two bind calls below.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                -1630001058, """SELECT * FROM indoorMapInfo WHERE eventId = ?1 AND contentLocale = ?2""", 2) {
                bindLong(1, eventId)
                bindString(2, contentLocale)
            }

        override fun toString(): String = "IndoorMapInfo.sq:indoorMapsInfos"
    }

    private inner class MapInfoByPin<out T : Any>(
        @JvmField
        public val serverId: Long,
        @JvmField
        public val eventId: Long,
        @JvmField
        public val contentLocale: String,
        mapper: (SqlCursor) -> T
    ) : Query<T>(mapInfoByPinQueries, mapper) {
        /**
         * ?3 appears twice, so a row is returned only when the pin and the map both carry the
         * requested locale. A pin id with no matching map, or with a map in another event, yields
         * an empty result.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                -611380655, """
            |SELECT
            |indoorMapInfo.serverId,
            |indoorMapInfo.eventId,
            |indoorMapInfo.contentLocale,
            |indoorMapInfo.imagePath,
            |indoorMapInfo.width,
            |indoorMapInfo.height
            |FROM indoorMapInfo
            |JOIN indoorMapPin
            |    ON indoorMapPin.mapId = indoorMapInfo.serverId
            |WHERE indoorMapPin.serverId = ?1
            |AND indoorMapInfo.eventId = ?2
            |AND indoorMapInfo.contentLocale = ?3
            |AND indoorMapPin.contentLocale = ?3
            """.trimMargin(), 3) {
                // Binding index 3 once fills both ?3 placeholders in the SQL.
                bindLong(1, serverId)
                bindLong(2, eventId)
                bindString(3, contentLocale)
            }

        override fun toString(): String = "IndoorMapInfo.sq:mapInfoByPin"
    }

    private inner class MapInfoByMapId<out T : Any>(
        @JvmField
        public val serverId: Long,
        @JvmField
        public val eventId: Long,
        @JvmField
        public val contentLocale: String,
        mapper: (SqlCursor) -> T
    ) : Query<T>(mapInfoByMapIdQueries, mapper) {
        /**
         * The filter uses the map's own serverId plus event and locale, with no join. It matches
         * whatever rows share all three values.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                870705491, """
            |SELECT * FROM indoorMapInfo
            |WHERE serverId = ?1
            |AND eventId = ?2
            |AND contentLocale = ?3
            """.trimMargin(), 3) {
                bindLong(1, serverId)
                bindLong(2, eventId)
                bindString(3, contentLocale)
            }

        override fun toString(): String = "IndoorMapInfo.sq:mapInfoByMapId"
    }

    /**
     * SELECT * puts columns in table order, so indices 0 to 5 assume the table declares serverId,
     * eventId, contentLocale, imagePath, width, height in that order. The !! calls throw if a
     * non-null column comes back null. Only imagePath may be null. Width and height are stored as
     * 64-bit integers, and toInt keeps the low 32 bits: a stored 4294967297 becomes 1.
     */
    override fun <T : Any> indoorMapsInfos(
        eventId: Long,
        contentLocale: String,
        mapper: (
            serverId: Long,
            eventId: Long,
            contentLocale: String,
            imagePath: String?,
            width: Int,
            height: Int
        ) -> T
    ): Query<T> = IndoorMapsInfos(eventId, contentLocale) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3),
            cursor.getLong(4)!!.toInt(),
            cursor.getLong(5)!!.toInt()
        )
    }

    /**
     * Same mapping as indoorMapsInfos, except the explicit column list in the SQL fixes the order.
     */
    override fun <T : Any> mapInfoByPin(
        serverId: Long,
        eventId: Long,
        contentLocale: String,
        mapper: (
            serverId: Long,
            eventId: Long,
            contentLocale: String,
            imagePath: String?,
            width: Int,
            height: Int
        ) -> T
    ): Query<T> = MapInfoByPin(serverId, eventId, contentLocale) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3),
            cursor.getLong(4)!!.toInt(),
            cursor.getLong(5)!!.toInt()
        )
    }

    override fun <T : Any> mapInfoByMapId(
        serverId: Long,
        eventId: Long,
        contentLocale: String,
        mapper: (
            serverId: Long,
            eventId: Long,
            contentLocale: String,
            imagePath: String?,
            width: Int,
            height: Int
        ) -> T
    ): Query<T> = MapInfoByMapId(serverId, eventId, contentLocale) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3),
            cursor.getLong(4)!!.toInt(),
            cursor.getLong(5)!!.toInt()
        )
    }

    /**
     * The six positional values follow table column order. On a unique-constraint conflict, INSERT
     * OR REPLACE deletes the old row and writes this one. Repeat saves of the same key therefore
     * leave one row.
     */
    override fun save(indoorMapInfo: IndoorMapEntity) {
        driver.execute(-572105446, """INSERT OR REPLACE INTO indoorMapInfo VALUES (?, ?, ?, ?, ?, ?)""", 6) {
            bindLong(1, indoorMapInfo.serverId)
            bindLong(2, indoorMapInfo.eventId)
            bindString(3, indoorMapInfo.contentLocale)
            bindString(4, indoorMapInfo.imagePath)
            bindLong(5, indoorMapInfo.width.toLong())
            bindLong(6, indoorMapInfo.height.toLong())
        }
        // All three lists are notified, because a new or replaced row can change the results of
        // any of the three reads.
        notifyQueries(-572105446, { database.indoorMapInfoQueries.indoorMapsInfos +
                database.indoorMapInfoQueries.mapInfoByMapId +
                database.indoorMapInfoQueries.mapInfoByPin })
    }

    /**
     * Removes every map for one event and locale. The SQL touches only indoorMapInfo, so rows in
     * indoorMapPin remain.
     */
    override fun deleteAll(eventId: Long, contentLocale: String) {
        driver.execute(-1510001031, """DELETE FROM indoorMapInfo WHERE eventId = ?1 AND contentLocale = ?2""", 2) {
            bindLong(1, eventId)
            bindString(2, contentLocale)
        }
        // Notifies the same three lists as save, since the deletion can empty any of the three
        // reads.
        notifyQueries(-1510001031, { database.indoorMapInfoQueries.indoorMapsInfos +
                database.indoorMapInfoQueries.mapInfoByMapId +
                database.indoorMapInfoQueries.mapInfoByPin })
    }
}
