/*
 * Declares the read queries behind an attendee's detail view: the header, session locations,
 * session tags and sessions, each narrowed by event, locale and a collection of group ids. Each
 * returns a SQLDelight Query that the caller executes or observes. Mapper overloads build a
 * caller-chosen type per row, and the others return a row interface.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import java.util.Date

public interface AttendeeDetailsQueries : Transacter {
  public fun attendeeHeader(attendeeId: Long, locale: String): Query<AttendeeHeaderRow>

  /**
   * The mapper receives the same six columns as AttendeeHeaderRow, in the same order.
   */
  public fun <T: Any> attendeeHeader(attendeeId: Long, locale: String, mapper: (firstName: String?, lastName: String?, image: String?, originalImage: String?, isAuthorized: Boolean, role: AttendeeRole) -> T) : Query<T>

  public fun attendeeSessionLocations(eventId: Long, locale: String, groups: Collection<Long>, sessionId: Long): Query<String>

  public fun <T: Any> attendeeSessionTag(groups: Collection<Long>, eventId: Long, locale: String, sessionId: Long, excludedTagId: Long, visibility: TagVisibility, mapper: (name: String, color: Color) -> T) : Query<T>

  /**
   * Same query as the mapper overload above, with each row built as AttendeeSessionTagRow.
   */
  public fun attendeeSessionTag(groups: Collection<Long>, eventId: Long, locale: String, sessionId: Long, excludedTagId: Long, visibility: TagVisibility): Query<AttendeeSessionTagRow>

  public fun <T: Any> attendeeSession(groups: Collection<Long>, attendeeId: Long, locale: String, eventId: Long, mapper: (serverId: Long, title: String, startDate: Date) -> T) : Query<T>
}
