/*
 * Reads, inserts and deletes per-locale text values for attendees through an SqlDriver, and keeps
 * live queries current. Reads are built as TextValues queries that register on insertQueries. Each
 * insert or deleteAll runs its statement and then notifies insertQueries, deleteQueries and the
 * attendee search queries, so their listeners re-run.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.AttendeeTextValue
import com.allenex.syrefen.db.sqldelight.AttendeeTextValueQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class AttendeeTextValueQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), AttendeeTextValueQueries {
  /**
   * TextValues queries register their listeners here, and both insert and deleteAll notify this
   * list.
   */
  internal val insertQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val deleteQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The three columns are read with !!, so a null fieldId, type or value throws while mapping.
   */
  override fun <T : Any> textValues(
    attendeeId: Long,
    locale: String,
    mapper: (
      fieldId: String,
      type: String,
      value: String
    ) -> T
  ): Query<T> = TextValues(attendeeId, locale) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  override fun insert(attendeeTextValues: AttendeeTextValue) {
    // INSERT OR REPLACE replaces an existing row that conflicts on a uniqueness constraint instead
    // of failing.
    driver.execute(-438359639,
        """INSERT OR REPLACE INTO attendeeTextValues VALUES (?, ?, ?, ?, ?)""", 5) {
          bindLong(1, attendeeTextValues.attendeeId)
          bindString(2, attendeeTextValues.fieldId)
          bindString(3, attendeeTextValues.locale)
          bindString(4, attendeeTextValues.type)
          bindString(5, attendeeTextValues.value)
        }
    notifyQueries(-438359639, { database.attendeeTextValueQueries.insertQueries +
        database.attendeeTextValueQueries.deleteQueries +
        database.attendeeQueries.searchQueries })
  }

  override fun deleteAll(attendeeIds: Collection<Long>, locale: String) {
    // The declared parameter count is the number of ids plus one for the locale; three ids give
    // four bindings.
    val attendeeIdsIndexes = createArguments(count = attendeeIds.size, offset = 3)
    // A null identifier keeps this statement out of the driver's cache, because its SQL text
    // changes with the number of ids.
    driver.execute(null, """
    |DELETE FROM attendeeTextValues
    |WHERE attendeeId IN $attendeeIdsIndexes
    |AND locale = ?2
    """.trimMargin(), attendeeIds.size + 1) {
      // Ids take the parameters from ?3 on; ?2 is the locale.
     var j = 3
      attendeeIds.forEach {
        bindLong(j, it)
        j++
      }
      bindString(2, locale)
    }
    notifyQueries(1849363206, { database.attendeeTextValueQueries.insertQueries +
        database.attendeeTextValueQueries.deleteQueries +
        database.attendeeQueries.searchQueries })
  }

  private inner class TextValues<out T : Any>(
    public val attendeeId: Long,
    public val locale: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(insertQueries, mapper) {
    /**
     * Runs the SELECT each time the query is executed, binding the attendee id to ?1 and the
     * locale to ?2.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1651697567,
        """|SELECT
    |  fieldId,
    |  type,
    |  value
    |FROM attendeeTextValues
    |WHERE attendeeId = ?1
    |AND locale = ?2""".trimMargin(), 2) {
          bindLong(1, attendeeId)
          bindString(2, locale)
        }

    override fun toString(): String = "AttendeeTextValue.sq:textValues"
  }
}
