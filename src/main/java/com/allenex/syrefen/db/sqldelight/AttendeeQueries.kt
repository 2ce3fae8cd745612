/*
 * Declares the attendee table queries: single and batch lookups that map whole rows, paged lists
 * of attendees and speakers with a favorite flag, their counts, alphabet index queries, text
 * search and the writes. Each paged list has a count query that takes neither limit, offset nor
 * mapper, so a pager takes the total from one and the pages from the other. List rows go through
 * AttendeeItemMapper and full rows go through AttendeeRowMapper, both declared at the end of this
 * file.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface AttendeeQueries : Transacter {
  /**
   * Unlike findAttendeeById, this also narrows by locale, so pass the locale the rows were stored
   * under.
   */
  public fun <T : Any> findAttendee(
    attendeeId: Long,
    locale: String,
    mapper: AttendeeRowMapper<T>
  ): Query<T>

  /**
   * Takes no locale, so an attendee stored under more than one locale can yield one row per
   * locale.
   */
  public fun <T : Any> findAttendeeById(
    attendeeId: Long,
    mapper: AttendeeRowMapper<T>
  ): Query<T>

  /**
   * ids is bound as one list of values, so split large sets with chunkedForSqlite and merge the
   * results.
   */
  public fun <T : Any> getAttendeesByIds(
    eventId: Long,
    locale: String,
    ids: Collection<Long>,
    mapper: AttendeeRowMapper<T>
  ): Query<T>

  /**
   * One page of the event's attendees, where deviceId and favoriteType select whose favorites set
   * each row's isFavorite. limit is the page size and offset is the number of rows skipped, so the
   * third page of 20 is limit 20, offset 40.
   */
  public fun <T : Any> attendees(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    locale: String,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T>

  /**
   * Takes no device or favorite type, so the total is the same whatever the favorites are.
   */
  public fun countAttendees(eventId: Long, locale: String): Query<Long>

  /**
   * Here deviceId and favoriteType also narrow the rows, which is why countFavoriteAttendees takes
   * them while countAttendees does not.
   */
  public fun <T : Any> favoriteAttendees(
    eventId: Long,
    locale: String,
    deviceId: String,
    favoriteType: FavoriteType,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T>

  public fun countFavoriteAttendees(
    eventId: Long,
    locale: String,
    deviceId: String,
    favoriteType: FavoriteType
  ): Query<Long>

  /**
   * The argument order differs from speakers: locale comes second and role comes before deviceId.
   * Use named arguments so the two String parameters, locale and deviceId, are not swapped.
   */
  public fun <T : Any> favoriteSpeakers(
    eventId: Long,
    locale: String,
    role: AttendeeRole,
    deviceId: String,
    favoriteType: FavoriteType,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T>

  public fun countFavoriteSpeakers(
    eventId: Long,
    locale: String,
    role: AttendeeRole,
    deviceId: String,
    favoriteType: FavoriteType
  ): Query<Long>

  /**
   * role is a parameter, so the same query lists any AttendeeRole and countSpeakers must get the
   * same role for its total to match.
   */
  public fun <T : Any> speakers(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    locale: String,
    role: AttendeeRole,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T>

  public fun countSpeakers(eventId: Long, locale: String, role: AttendeeRole): Query<Long>

  /**
   * Both index queries yield one nullable fvalue per row, and a null reaches the mapper unchanged,
   * so the mapper must accept it.
   */
  public fun <T : Any> attendeesIndexAlphabet(eventId: Long, locale: String, mapper: (fvalue: String?) -> T): Query<T>

  public fun <T : Any> attendeesIndexData(eventId: Long, locale: String, mapper: (fvalue: String?) -> T): Query<T>

  /**
   * Counterparts of the two attendee index queries, also narrowed by role.
   */
  public fun <T : Any> speakersIndexAlphabet(
    eventId: Long,
    locale: String,
    role: AttendeeRole,
    mapper: (fvalue: String?) -> T
  ): Query<T>

  public fun <T : Any> speakersIndexData(
    eventId: Long,
    locale: String,
    role: AttendeeRole,
    mapper: (fvalue: String?) -> T
  ): Query<T>

  /**
   * Paged like attendees, with token as the search input. countSearchAttendees gives the total
   * from the same event, token and locale.
   */
  public fun <T : Any> searchAttendees(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    token: String,
    locale: String,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T>

  public fun countSearchAttendees(eventId: Long, token: String, locale: String): Query<Long>

  /**
   * excludedAttendeeId keeps one attendee out of the results. The count variant must get the same
   * id, or the total and the pages disagree by one.
   */
  public fun <T : Any> searchAttendeesExceptCurrentProfile(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    token: String,
    locale: String,
    excludedAttendeeId: Long,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T>

  public fun countSearchAttendeesExceptCurrentProfile(
    eventId: Long,
    token: String,
    locale: String,
    excludedAttendeeId: Long
  ): Query<Long>

  /**
   * The role here follows locale, the same order that countSearchSpeakers uses.
   */
  public fun <T : Any> searchSpeakers(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    token: String,
    locale: String,
    role: AttendeeRole,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T>

  public fun countSearchSpeakers(
    eventId: Long,
    token: String,
    locale: String,
    role: AttendeeRole
  ): Query<Long>

  /**
   * Ids of the attendees of the role whose given fields match the FTS expression [token].
   */
  public fun getMatching(
    eventId: Long,
    fieldIds: Collection<String>,
    token: String,
    locale: String,
    role: AttendeeRole
  ): Query<Long>

  /**
   * Deletes by uuid, the first value AttendeeRowMapper receives, not by attendeeId. Split large
   * sets with chunkedForSqlite.
   */
  public fun delete(uuids: Collection<String>)

  /**
   * Writes one whole Attendee2 row. The role goes through the EnumColumnAdapter from
   * ColumnAdapters.attendeeAdapter, so it is stored as the constant's name.
   */
  public fun insert(attendee: Attendee2)
}

/**
 * Maps one row of the attendee lists: eventId, attendeeId, firstName, lastName, company, position,
 * photo (the thumbnail), role, isAuthorized, isFavorite.
 */
public typealias AttendeeItemMapper<T> = (
  eventId: Long,
  attendeeId: Long,
  firstName: String?,
  lastName: String?,
  company: String?,
  position: String?,
  photo: String?,
  role: AttendeeRole,
  isAuthorized: Boolean,
  isFavorite: Boolean
) -> T

/**
 * Maps one whole attendee row, in the column order of the attendee table.
 */
public typealias AttendeeRowMapper<T> = (
  uuid: String,
  attendeeId: Long,
  eventId: Long,
  locale: String,
  firstName: String?,
  lastName: String?,
  company: String?,
  position: String?,
  image: String?,
  originalImage: String?,
  thumbnail: String?,
  updatedAt: Long,
  role: AttendeeRole,
  isAuthorized: Boolean,
  isRefused: Boolean
) -> T
