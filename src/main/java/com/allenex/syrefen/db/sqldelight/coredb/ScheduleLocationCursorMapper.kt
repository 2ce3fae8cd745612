package com.allenex.syrefen.db.sqldelight.coredb

import com.squareup.sqldelight.db.SqlCursor

internal class ScheduleLocationCursorMapper(
  private val mapper: (Long, String, Long, Long) -> Any?
) : Function1<SqlCursor, Any?> {
  // Reads the four non-null columns of a row and hands them to the mapper.
  override fun invoke(cursor: SqlCursor): Any? {
    // Each !! throws if its column is null, so the query must return values in all four.
    val id = cursor.getLong(0)!!
    val name = cursor.getString(1)!!
    val order = cursor.getLong(2)!!
    val faded = cursor.getLong(3)!!
    return mapper(id, name, order, faded)
  }
}
