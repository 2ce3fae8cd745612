/*
 * Reads and writes the tagSelected table, which records which tags are selected in each event. Two
 * live reads join tag with tagSelected for one event and content locale, returning either the tag
 * rows or their count. Three writes insert or delete selection rows. After each write,
 * notifyQueries is called with both listener lists, so any live selectedTags or selectedTagsCount
 * query re-runs.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.Color
import com.allenex.syrefen.db.sqldelight.TagSelected
import com.allenex.syrefen.db.sqldelight.TagSelectedQueries
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.db.sqldelight.Tag2
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class TagSelectedQueriesImpl(
    private val database: CoreDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver),
    TagSelectedQueries {
    /**
     * Delegates to the generic overload below, with a mapper that builds a Tag2.TagModelImpl from
     * each row.
     */
    override fun selectedTags(
        eventId: Long,
        locale: String
    ): Query<Tag2> = selectedTags(eventId, locale) { id: String, eventId: Long, serverId: Long, name: String, description: String, color: Color, visibility: TagVisibility ->
        Tag2.TagModelImpl(
            id,
            eventId,
            serverId,
            name,
            description,
            color,
            visibility
        )
    }

    /**
     * COUNT(*) always yields exactly one row, even when nothing matches, so column 0 is never null
     * and the result is 0 when no tags are selected.
     */
    override fun selectedTagsCount(eventId: Long, locale: String): Query<Long> = SelectedTagsCount(eventId, locale) { cursor ->
        cursor.getLong(0)!!
    }

    /**
     * Reads each row's columns by index and passes them to mapper. Color is stored as a long and
     * visibility as a string, and both are decoded through database.tagAdapter. Each !! throws if
     * its column is NULL.
     */
    fun <T : Any> selectedTags(
        eventId: Long,
        locale: String,
        mapper: (
            id: String,
            eventId: Long,
            serverId: Long,
            name: String,
            description: String,
            color: Color,
            visibility: TagVisibility
        ) -> T
    ): Query<T> = SelectedTags(eventId, locale) { cursor ->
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

    /**
     * Removes one tag's selection (emptyId is matched against tagId) for one event. Deleting a row
     * that does not exist changes nothing but still notifies listeners.
     */
    override fun deleteEmptyTag(eventId: Long, emptyId: Long): Unit = driver.execute(1_489_423_795, """
    |DELETE FROM tagSelected
    |WHERE tagSelected.eventId = ?1
    |AND tagSelected.tagId = ?2
  """.trimMargin(), 2) {
        var parameterIndex = 1
        bindLong(parameterIndex++, eventId)
        bindLong(parameterIndex++, emptyId)
    }.also {
        // Both lists are notified because a removed selection changes both the tag list and the
        // count.
        notifyQueries(1_489_423_795, {database.tagSelectedQueries.selectedTagsQueries +
                database.tagSelectedQueries.selectedTagsCountQueries})
    }

    /**
     * On a conflict with the table's constraints, OR REPLACE replaces the existing row instead of
     * failing. Values bind positionally, tagId then eventId, so they must follow the table's
     * column order.
     */
    override fun insert(tagSelected: TagSelected): Unit = driver.execute(
        1_308_158_356, """INSERT OR REPLACE INTO tagSelected VALUES (?, ?)""", 2) {
        var parameterIndex = 1
        bindLong(parameterIndex++, tagSelected.tagId)
        bindLong(parameterIndex++, tagSelected.eventId)
    }.also {
        notifyQueries(1_308_158_356, {database.tagSelectedQueries.selectedTagsQueries +
                database.tagSelectedQueries.selectedTagsCountQueries})
    }

    /**
     * Clears every selection of one event: for eventId 7, all rows with eventId 7 go and other
     * events are untouched.
     */
    override fun deleteAll(eventId: Long): Unit = driver.execute(-1_161_838_789, """
    |DELETE FROM tagSelected
    |WHERE tagSelected.eventId = ?1
  """.trimMargin(), 1) {
        var parameterIndex = 1
        bindLong(parameterIndex++, eventId)
    }.also {
        notifyQueries(-1_161_838_789, {database.tagSelectedQueries.selectedTagsQueries +
                database.tagSelectedQueries.selectedTagsCountQueries})
    }

    // Live queries that are notified when tagSelected rows change
    val selectedTagsQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Count queries keep a separate list, so each query class registers only in its own list.
     */
    val selectedTagsCountQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * eventId and locale are kept as fields because execute runs again each time a notification
     * re-runs the query.
     */
    private inner class SelectedTags<out T : Any>(
        val eventId: Long,
        val locale: String,
        mapper: (SqlCursor) -> T
    ) : Query<T>(selectedTagsQueries, mapper) {
        // ?1 appears twice but is bound once, so eventId filters both tagSelected and tag. The
        // join matches tagSelected.tagId against tag.serverId, not tag.id.
        override fun execute(): SqlCursor = `driver`.executeQuery(330_640_367,
            """
  |SELECT tag.* FROM tag
  |JOIN tagSelected
  |    ON tagSelected.eventId = ?1
  |    AND tagSelected.tagId = tag.serverId
  |WHERE tag.eventId = ?1
  |AND tag.contentLocale = ?2
  """.trimMargin(), 2) {
            var parameterIndex = 1
            bindLong(parameterIndex++, eventId)
            bindString(parameterIndex++, locale)
        }

        override fun toString(): String = "TagSelected.sq:selectedTags"
    }

    private inner class SelectedTagsCount<out T : Any>(
        val eventId: Long,
        val locale: String,
        mapper: (SqlCursor) -> T
    ) : Query<T>(selectedTagsCountQueries, mapper) {
        /**
         * Uses the same join and filters as SelectedTags, so for the same arguments the count
         * equals the number of rows selectedTags returns.
         */
        override fun execute(): SqlCursor = `driver`.executeQuery(-242_724_256,
            """
  |SELECT COUNT(*) FROM tag
  |JOIN tagSelected
  |    ON tagSelected.eventId = ?1
  |    AND tagSelected.tagId = tag.serverId
  |WHERE tag.eventId = ?1
  |AND tag.contentLocale = ?2
  """.trimMargin(), 2) {
            var parameterIndex = 1
            bindLong(parameterIndex++, eventId)
            bindString(parameterIndex++, locale)
        }

        override fun toString(): String = "TagSelected.sq:selectedTagsCount"
    }
}
