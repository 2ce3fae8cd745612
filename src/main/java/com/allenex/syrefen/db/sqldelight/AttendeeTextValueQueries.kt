/*
 * Reads an attendee's field values for one locale, inserts them one row at a time, and deletes
 * them per locale for a batch of attendees.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface AttendeeTextValueQueries : Transacter {
  public fun <T: Any> textValues(attendeeId: Long, locale: String, mapper: (fieldId: String, type: String, value: String) -> T) : Query<T>

  public fun insert(attendeeTextValues: AttendeeTextValue)

  /**
   * attendeeIds is bound as one list, so chunk large batches with chunkedForSqlite.
   */
  public fun deleteAll(attendeeIds: Collection<Long>, locale: String)
}
