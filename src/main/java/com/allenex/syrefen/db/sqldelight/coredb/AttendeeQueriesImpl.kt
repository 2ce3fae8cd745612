/*
 * Implements the attendee reads and writes over an SqlDriver. Each public read returns an inner
 * Query subclass that keeps its arguments, runs its SQL in execute(), and joins one of four
 * live-query lists while it has listeners. insert and delete write the attendee table and then
 * notify every list in attendeeTables. rowMapper decodes whole attendee rows and itemMapper
 * decodes the ITEM_COLUMNS layout, while count and index queries use their own mappers. List,
 * count, index and search queries share INDEX_KEY, ORDER and the isRefused filter, so pages,
 * totals and scroll letters of the same filter line up.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.Attendee2
import com.allenex.syrefen.db.sqldelight.AttendeeItemMapper
import com.allenex.syrefen.db.sqldelight.AttendeeQueries
import com.allenex.syrefen.db.sqldelight.AttendeeRole
import com.allenex.syrefen.db.sqldelight.AttendeeRowMapper
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Queries from Attendee.sq. The query classes are not generic, so the binders beside this file
 * can name them; each public function casts its query back to the mapper's row type.
 */
@Suppress("UNCHECKED_CAST")
internal class AttendeeQueriesImpl(
  internal val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), AttendeeQueries {
  /** Live queries that read one attendee row or a list of whole rows. */
  internal val attendeeQueries: MutableList<Query<*>> = copyOnWriteList()

  /** Live pages and counts of the attendee and speaker lists. */
  internal val listQueries: MutableList<Query<*>> = copyOnWriteList()

  /** Live fast-scroll indexes of the lists. */
  internal val indexQueries: MutableList<Query<*>> = copyOnWriteList()

  /** Live searches through attendee_text_values_fts. */
  internal val searchQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Reads attendee.* by index in table order, the same order that insert binds: 0 uuid, 1
   * attendeeId, 2 eventId, 3 locale, 4 to 10 optional texts, 11 updatedAt, 12 role, 13
   * isAuthorized and 14 isRefused. The !! columns throw on NULL, and the booleans are true only
   * for a stored 1. Any change to the table's column order must be mirrored here and in insert.
   */
  private fun <T : Any> rowMapper(mapper: AttendeeRowMapper<T>): (SqlCursor) -> T = { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      database.attendeeAdapter.roleAdapter.decode(cursor.getString(12)!!),
      cursor.getLong(13)!! == 1L,
      cursor.getLong(14)!! == 1L
    )
  }

  /** Reads the columns of [ITEM_COLUMNS]. */
  private fun <T : Any> itemMapper(mapper: AttendeeItemMapper<T>): (SqlCursor) -> T = { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      database.attendeeAdapter.roleAdapter.decode(cursor.getString(7)!!),
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L
    )
  }

  /**
   * Filters by attendeeId and locale. The unchecked cast to Query<T> holds because the mapper
   * built by rowMapper returns T.
   */
  override fun <T : Any> findAttendee(attendeeId: Long, locale: String, mapper: AttendeeRowMapper<T>): Query<T> =
      AttendeeWithLocale(attendeeId, locale, rowMapper(mapper)) as Query<T>

  /**
   * Filters by attendeeId alone, so it can yield several rows when the attendee is stored under
   * several locales.
   */
  override fun <T : Any> findAttendeeById(attendeeId: Long, mapper: AttendeeRowMapper<T>): Query<T> =
      Attendee(attendeeId, rowMapper(mapper)) as Query<T>

  /**
   * The ids are expanded into one placeholder each when the query executes, so the SQL text
   * changes with ids.size.
   */
  override fun <T : Any> getAttendeesByIds(
    eventId: Long,
    locale: String,
    ids: Collection<Long>,
    mapper: AttendeeRowMapper<T>
  ): Query<T> = AttendeesWithId(eventId, locale, ids, rowMapper(mapper)) as Query<T>

  /**
   * Returns one page of the list: limit rows after skipping offset rows. For example, limit 20 and
   * offset 40 give the 41st to 60th attendee in ORDER.
   */
  override fun <T : Any> attendees(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    locale: String,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T> = AttendeesPaged(eventId, deviceId, favoriteType, locale, limit, offset,
      itemMapper(mapper)) as Query<T>

  /**
   * Uses the same eventId, locale and isRefused filter as attendees, so it equals the number of
   * rows across all of that list's pages.
   */
  override fun countAttendees(eventId: Long, locale: String): Query<Long> =
      AttendeesPagedCount(eventId, locale) as Query<Long>

  /**
   * Keeps only attendees joined to a favorite row of this device and favoriteType that is not
   * deleted; note that locale comes before deviceId here.
   */
  override fun <T : Any> favoriteAttendees(
    eventId: Long,
    locale: String,
    deviceId: String,
    favoriteType: FavoriteType,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T> = FavoriteAttendeesPaged(eventId, locale, deviceId, favoriteType, limit, offset,
      itemMapper(mapper)) as Query<T>

  /**
   * Counts with the same join and filter as favoriteAttendees, without paging.
   */
  override fun countFavoriteAttendees(
    eventId: Long,
    locale: String,
    deviceId: String,
    favoriteType: FavoriteType
  ): Query<Long> = FavoriteAttendeesPagedCount(eventId, locale, deviceId, favoriteType) as Query<Long>

  /**
   * Adds a role filter to favoriteAttendees; role precedes deviceId in both the arguments and the
   * SQL numbering.
   */
  override fun <T : Any> favoriteSpeakers(
    eventId: Long,
    locale: String,
    role: AttendeeRole,
    deviceId: String,
    favoriteType: FavoriteType,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T> = FavoriteSpeakersPaged(eventId, locale, role, deviceId, favoriteType, limit, offset,
      itemMapper(mapper)) as Query<T>

  /**
   * Counts the rows that favoriteSpeakers pages through.
   */
  override fun countFavoriteSpeakers(
    eventId: Long,
    locale: String,
    role: AttendeeRole,
    deviceId: String,
    favoriteType: FavoriteType
  ): Query<Long> = FavoriteSpeakersPagedCount(eventId, locale, role, deviceId, favoriteType) as Query<Long>

  /**
   * Lists attendees of one role with the ITEM_COLUMNS isFavorite flag; the role follows the locale
   * in the arguments.
   */
  override fun <T : Any> speakers(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    locale: String,
    role: AttendeeRole,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T> = SpeakersPaged(eventId, deviceId, favoriteType, locale, role, limit, offset,
      itemMapper(mapper)) as Query<T>

  /**
   * Counts the rows that speakers pages through, using the same role filter.
   */
  override fun countSpeakers(eventId: Long, locale: String, role: AttendeeRole): Query<Long> =
      SpeakersPagedCount(eventId, locale, role) as Query<Long>

  /**
   * Gives the distinct upper-cased first characters of the list's sort key, one per mapper call.
   */
  override fun <T : Any> attendeesIndexAlphabet(eventId: Long, locale: String, mapper: (fvalue: String?) -> T): Query<T> =
      AttendeesIndexAlphabet(eventId, locale, AttendeesIndexAlphabetMapper(mapper)) as Query<T>

  /**
   * Gives the upper-cased sort key of each listed attendee in list order, so entry i belongs to
   * row i of attendees for the same event and locale.
   */
  override fun <T : Any> attendeesIndexData(eventId: Long, locale: String, mapper: (fvalue: String?) -> T): Query<T> =
      AttendeesIndexData(eventId, locale, AttendeesIndexDataMapper(mapper)) as Query<T>

  /**
   * Alphabet of the speakers list, filtered by role like speakers.
   */
  override fun <T : Any> speakersIndexAlphabet(
    eventId: Long,
    locale: String,
    role: AttendeeRole,
    mapper: (fvalue: String?) -> T
  ): Query<T> = SpeakersIndexAlphabet(eventId, locale, role, SpeakersIndexAlphabetMapper(mapper)) as Query<T>

  /**
   * Per-row keys of the speakers list, in the order speakers uses.
   */
  override fun <T : Any> speakersIndexData(
    eventId: Long,
    locale: String,
    role: AttendeeRole,
    mapper: (fvalue: String?) -> T
  ): Query<T> = SpeakersIndexData(eventId, locale, role, SpeakersIndexDataMapper(mapper)) as Query<T>

  /**
   * Returns a search page: ITEM_COLUMNS rows for attendees who have a text value in this locale
   * matching token as an FTS expression.
   */
  override fun <T : Any> searchAttendees(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    token: String,
    locale: String,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T> = SearchAttendeesPaged(eventId, deviceId, favoriteType, token, locale, limit, offset,
      itemMapper(mapper)) as Query<T>

  /**
   * Counts the rows that searchAttendees pages through for the same token and locale.
   */
  override fun countSearchAttendees(eventId: Long, token: String, locale: String): Query<Long> =
      SearchAttendeesPagedCount(eventId, token, locale) as Query<Long>

  /**
   * The same search as searchAttendees, minus the attendee whose id is excludedAttendeeId.
   */
  override fun <T : Any> searchAttendeesExceptCurrentProfile(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    token: String,
    locale: String,
    excludedAttendeeId: Long,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T> = SearchAttendeesExceptCurrentProfilePaged(eventId, deviceId, favoriteType, token,
      locale, excludedAttendeeId, limit, offset, itemMapper(mapper)) as Query<T>

  /**
   * Counts the rows of searchAttendeesExceptCurrentProfile.
   */
  override fun countSearchAttendeesExceptCurrentProfile(
    eventId: Long,
    token: String,
    locale: String,
    excludedAttendeeId: Long
  ): Query<Long> = SearchAttendeesExceptCurrentProfilePagedCount(eventId, token, locale,
      excludedAttendeeId) as Query<Long>

  /**
   * Combines the FTS search with a role filter.
   */
  override fun <T : Any> searchSpeakers(
    eventId: Long,
    deviceId: String,
    favoriteType: FavoriteType,
    token: String,
    locale: String,
    role: AttendeeRole,
    limit: Long,
    offset: Long,
    mapper: AttendeeItemMapper<T>
  ): Query<T> = SearchSpeakersPaged(eventId, deviceId, favoriteType, token, locale, role, limit,
      offset, itemMapper(mapper)) as Query<T>

  /**
   * Counts the rows of searchSpeakers.
   */
  override fun countSearchSpeakers(
    eventId: Long,
    token: String,
    locale: String,
    role: AttendeeRole
  ): Query<Long> = SearchSpeakersPagedCount(eventId, token, locale, role) as Query<Long>

  /**
   * Returns only attendee ids of one role, searching just the given fieldIds. It has no paging,
   * favorites or isRefused filter.
   */
  override fun getMatching(
    eventId: Long,
    fieldIds: Collection<String>,
    token: String,
    locale: String,
    role: AttendeeRole
  ): Query<Long> = SearchSpeakersIds(eventId, fieldIds, token, locale, role) as Query<Long>

  /**
   * Deletes rows by uuid, the first column that insert writes.
   */
  override fun delete(uuids: Collection<String>) {
    // For three uuids this yields (?1,?2,?3); an empty collection yields ().
    val uuidsIndexes = createArguments(count = uuids.size, offset = 1)
    // The null identifier keeps the driver from caching a statement whose text varies with the
    // number of uuids.
    driver.execute(null, """DELETE FROM attendee WHERE uuid IN $uuidsIndexes""", uuids.size,
        DeleteBinder(uuids))
    // notifyQueries needs an Int identifier, so a fixed one is given here even though execute got
    // null.
    notifyQueries(-1524563870) { attendeeTables }
  }

  /**
   * INSERT OR REPLACE writes all 15 values by position, and a row that clashes with an existing
   * key replaces it.
   */
  override fun insert(attendee: Attendee2) {
    driver.execute(-1478009339, """
    |INSERT OR REPLACE INTO attendee
    |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 15) {
      bindString(1, attendee.uuid)
      bindLong(2, attendee.attendeeId)
      bindLong(3, attendee.eventId)
      bindString(4, attendee.locale)
      bindString(5, attendee.firstName)
      bindString(6, attendee.lastName)
      bindString(7, attendee.company)
      bindString(8, attendee.position)
      bindString(9, attendee.image)
      bindString(10, attendee.originalImage)
      bindString(11, attendee.thumbnail)
      // updatedAt is stored as a raw Long, without an adapter.
      bindLong(12, attendee.updatedAt)
      bindString(13, database.attendeeAdapter.roleAdapter.encode(attendee.role))
      // Both flags are stored as 1 or 0, which rowMapper and itemMapper read back with == 1L.
      bindLong(14, if (attendee.isAuthorized) 1L else 0L)
      bindLong(15, if (attendee.isRefused) 1L else 0L)
    }
    // One inserted row can change any list, count, index or search result, so all of
    // attendeeTables is notified, including lists owned by the details and schedule queries.
    notifyQueries(-1478009339) { attendeeTables }
  }

  /**
   * Every live query of the database that reads the attendee table.
   */
  internal val attendeeTables: List<Query<*>>
    get() = attendeeQueries + listQueries + indexQueries + searchQueries +
        database.attendeeDetailsQueries.attendeeHeader + database.attendeeDetailsQueries.attendeeSession +
        database.sessionDetailsQueries.speakerQueries + database.scheduleQueries.scheduleSpeakerQueries +
        database.scheduleQueries.scheduleSessionForQueryQueries

  /**
   * While observed, instances sit in attendeeQueries, which insert and delete notify through
   * attendeeTables.
   */
  inner class Attendee(val attendeeId: Long, mapper: (SqlCursor) -> Any) :
      Query<Any>(attendeeQueries, mapper) {
    /**
     * The SQL text never changes, so a fixed identifier lets the driver reuse the statement.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1860227394,
        """SELECT attendee.* FROM attendee WHERE attendee.attendeeId = ?1""", 1,
        AttendeeArgsBinder(this))

    override fun toString(): String = "Attendee.sq:attendee"
  }

  inner class AttendeeWithLocale(val attendeeId: Long, val locale: String, mapper: (SqlCursor) -> Any) :
      Query<Any>(attendeeQueries, mapper) {
    /**
     * ?1 and ?2 are bound from this instance's attendeeId and locale.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1318497946, """
    |SELECT attendee.* FROM attendee
    |WHERE attendee.attendeeId = ?1
    |AND attendee.locale = ?2
    """.trimMargin(), 2, AttendeeWithLocaleArgsBinder(this))

    override fun toString(): String = "Attendee.sq:attendeeWithLocale"
  }

  /**
   * Stays in attendeeQueries like the single-row lookups, because it also returns whole rows.
   */
  inner class AttendeesWithId(
    val eventId: Long,
    val locale: String,
    val ids: Collection<Long>,
    mapper: (SqlCursor) -> Any
  ) : Query<Any>(attendeeQueries, mapper) {
    /**
     * The placeholders are rebuilt on every execution, so a re-run after a notification expands
     * the same ids again.
     */
    override fun execute(): SqlCursor {
      // ?1 and ?2 are taken, so the ids start at ?3. For ids [7, 9] the clause becomes IN (?3,?4),
      // and the count passed is 4.
      val idsIndexes = createArguments(count = ids.size, offset = 3)
      // Passes a null identifier because the text depends on ids.size.
      return driver.executeQuery(null, """
      |SELECT attendee.* FROM attendee
      |WHERE attendee.eventId = ?1
      |AND attendee.locale = ?2
      |AND attendee.attendeeId IN $idsIndexes
      """.trimMargin(), ids.size + 2, AttendeesWithIdArgsBinder(this))
    }

    override fun toString(): String = "Attendee.sq:attendeesWithId"
  }

  /**
   * Argument numbers follow the constructor order: ?1 eventId, with ?2 deviceId and ?3
   * favoriteType used inside ITEM_COLUMNS, then ?4 locale, ?5 limit and ?6 offset.
   */
  inner class AttendeesPaged(
    val eventId: Long,
    val deviceId: String,
    val favoriteType: FavoriteType,
    val locale: String,
    val limit: Long,
    val offset: Long,
    mapper: (SqlCursor) -> Any
  ) : Query<Any>(listQueries, mapper) {
    /**
     * Gives code that holds only the query object access to the owning AttendeeQueriesImpl.
     */
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * isRefused = 0 leaves out refused attendees. LIMIT and OFFSET apply after ORDER has sorted by
     * last name, or by first name when the last name is missing.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1142151211, """
    |SELECT $ITEM_COLUMNS
    |FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?4
    |AND attendee.isRefused = 0
    |ORDER BY $ORDER
    |LIMIT ?5 OFFSET ?6
    """.trimMargin(), 6, AttendeesPagedArgsBinder(this))

    override fun toString(): String = "Attendee.sq:attendeesPaged"
  }

  /**
   * Has no deviceId, favoriteType or paging, so its numbering is just ?1 eventId and ?2 locale.
   */
  inner class AttendeesPagedCount(val eventId: Long, val locale: String) :
      Query<Any>(listQueries, AttendeesPagedCountMapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1466264811, """
    |SELECT COUNT(*) FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?2
    |AND attendee.isRefused = 0
    """.trimMargin(), 2, AttendeesPagedCountArgsBinder(this))

    override fun toString(): String = "Attendee.sq:attendeesPagedCount"
  }

  /**
   * Arguments are ?1 eventId, ?2 locale, ?3 deviceId, ?4 favoriteType, ?5 limit and ?6 offset.
   */
  inner class FavoriteAttendeesPaged(
    val eventId: Long,
    val locale: String,
    val deviceId: String,
    val favoriteType: FavoriteType,
    val limit: Long,
    val offset: Long,
    mapper: (SqlCursor) -> Any
  ) : Query<Any>(listQueries, mapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * The inner join drops attendees without a live favorite of this device and type, so
     * FAVORITE_ITEM_COLUMNS can report isFavorite as the constant 1. ?1 is used twice, which ties
     * the favorite and the attendee to the same event.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-371522434, """
    |SELECT $FAVORITE_ITEM_COLUMNS
    |FROM attendee
    |JOIN favorite
    |  ON favorite.entityId = attendee.attendeeId
    |  AND favorite.eventId = ?1
    |  AND favorite.deviceId = ?3
    |  AND favorite.isDeleted = 0
    |  AND favorite.type = ?4
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?2
    |AND attendee.isRefused = 0
    |ORDER BY $ORDER
    |LIMIT ?5 OFFSET ?6
    """.trimMargin(), 6, FavoriteAttendeesPagedArgsBinder(this))

    override fun toString(): String = "Attendee.sq:favoriteAttendeesPaged"
  }

  inner class FavoriteAttendeesPagedCount(
    val eventId: Long,
    val locale: String,
    val deviceId: String,
    val favoriteType: FavoriteType
  ) : Query<Any>(listQueries, FavoriteAttendeesPagedCountMapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * Uses the join and filter of FavoriteAttendeesPaged; 4 arguments are declared, matching ?1 to
     * ?4.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-861924752, """
    |SELECT COUNT(*) FROM attendee
    |JOIN favorite
    |  ON favorite.entityId = attendee.attendeeId
    |  AND favorite.eventId = ?1
    |  AND favorite.deviceId = ?3
    |  AND favorite.isDeleted = 0
    |  AND favorite.type = ?4
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?2
    |AND attendee.isRefused = 0
    """.trimMargin(), 4, FavoriteAttendeesPagedCountArgsBinder(this))

    override fun toString(): String = "Attendee.sq:favoriteAttendeesPagedCount"
  }

  inner class FavoriteSpeakersPaged(
    val eventId: Long,
    val locale: String,
    val role: AttendeeRole,
    val deviceId: String,
    val favoriteType: FavoriteType,
    val limit: Long,
    val offset: Long,
    mapper: (SqlCursor) -> Any
  ) : Query<Any>(listQueries, mapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * Role takes ?3 here, which moves deviceId and favoriteType to ?4 and ?5 and paging to ?6 and
     * ?7.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1524119474, """
    |SELECT $FAVORITE_ITEM_COLUMNS
    |FROM attendee
    |JOIN favorite
    |  ON favorite.entityId = attendee.attendeeId
    |  AND favorite.eventId = ?1
    |  AND favorite.deviceId = ?4
    |  AND favorite.isDeleted = 0
    |  AND favorite.type = ?5
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?2
    |AND attendee.role = ?3
    |AND attendee.isRefused = 0
    |ORDER BY $ORDER
    |LIMIT ?6 OFFSET ?7
    """.trimMargin(), 7, FavoriteSpeakersPagedArgsBinder(this))

    override fun toString(): String = "Attendee.sq:favoriteSpeakersPaged"
  }

  inner class FavoriteSpeakersPagedCount(
    val eventId: Long,
    val locale: String,
    val role: AttendeeRole,
    val deviceId: String,
    val favoriteType: FavoriteType
  ) : Query<Any>(listQueries, FavoriteSpeakersPagedCountMapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * The same numbering as FavoriteSpeakersPaged without paging, so 5 arguments.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1193318848, """
    |SELECT COUNT(*) FROM attendee
    |JOIN favorite
    |  ON favorite.entityId = attendee.attendeeId
    |  AND favorite.eventId = ?1
    |  AND favorite.deviceId = ?4
    |  AND favorite.isDeleted = 0
    |  AND favorite.type = ?5
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?2
    |AND attendee.role = ?3
    |AND attendee.isRefused = 0
    """.trimMargin(), 5, FavoriteSpeakersPagedCountArgsBinder(this))

    override fun toString(): String = "Attendee.sq:favoriteSpeakersPagedCount"
  }

  inner class SpeakersPaged(
    val eventId: Long,
    val deviceId: String,
    val favoriteType: FavoriteType,
    val locale: String,
    val role: AttendeeRole,
    val limit: Long,
    val offset: Long,
    mapper: (SqlCursor) -> Any
  ) : Query<Any>(listQueries, mapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * Like AttendeesPaged with a role filter at ?5, which shifts limit and offset to ?6 and ?7;
     * ITEM_COLUMNS still reads ?2 and ?3.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-2085946010, """
    |SELECT $ITEM_COLUMNS
    |FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?4
    |AND attendee.role = ?5
    |AND attendee.isRefused = 0
    |ORDER BY $ORDER
    |LIMIT ?6 OFFSET ?7
    """.trimMargin(), 7, SpeakersPagedBinder(this))

    override fun toString(): String = "Attendee.sq:speakersPaged"
  }

  inner class SpeakersPagedCount(val eventId: Long, val locale: String, val role: AttendeeRole) :
      Query<Any>(listQueries, SpeakersPagedCountMapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * Numbering is ?1 eventId, ?2 locale and ?3 role.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1021588184, """
    |SELECT COUNT(*) FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?2
    |AND attendee.role = ?3
    |AND attendee.isRefused = 0
    """.trimMargin(), 3, SpeakersPagedCountBinder(this))

    override fun toString(): String = "Attendee.sq:speakersPagedCount"
  }

  inner class AttendeesIndexAlphabet(val eventId: Long, val locale: String, mapper: (SqlCursor) -> Any) :
      Query<Any>(indexQueries, mapper) {
    /**
     * Takes the first character of INDEX_KEY, upper-cased. A lastName of smith gives S, and a null
     * lastName with firstName anna gives A. DISTINCT keeps one row per letter, and ORDER BY 1
     * sorts on that column.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1553364404, """
    |SELECT DISTINCT upper(substr($INDEX_KEY, 1, 1)) FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?2
    |AND attendee.isRefused = 0
    |ORDER BY 1
    """.trimMargin(), 2, AttendeesIndexAlphabetArgsBinder(this))

    override fun toString(): String = "Attendee.sq:attendeesIndexAlphabet"
  }

  inner class AttendeesIndexData(val eventId: Long, val locale: String, mapper: (SqlCursor) -> Any) :
      Query<Any>(indexQueries, mapper) {
    /**
     * Produces one row per listed attendee under the same filter and ORDER as AttendeesPaged, so
     * index entries and page rows share positions.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1425302599, """
    |SELECT upper($INDEX_KEY) FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?2
    |AND attendee.isRefused = 0
    |ORDER BY $ORDER
    """.trimMargin(), 2, AttendeesIndexDataArgsBinder(this))

    override fun toString(): String = "Attendee.sq:attendeesIndexData"
  }

  inner class SpeakersIndexAlphabet(
    val eventId: Long,
    val locale: String,
    val role: AttendeeRole,
    mapper: (SqlCursor) -> Any
  ) : Query<Any>(indexQueries, mapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * The role filter at ?3 matches SpeakersPaged, so letters appear only for listed speakers.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1436813914, """
    |SELECT DISTINCT upper(substr($INDEX_KEY, 1, 1)) FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?2
    |AND attendee.role = ?3
    |AND attendee.isRefused = 0
    |ORDER BY 1
    """.trimMargin(), 3, SpeakersIndexAlphabetBinder(this))

    override fun toString(): String = "Attendee.sq:speakersIndexAlphabet"
  }

  inner class SpeakersIndexData(
    val eventId: Long,
    val locale: String,
    val role: AttendeeRole,
    mapper: (SqlCursor) -> Any
  ) : Query<Any>(indexQueries, mapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * The same filter and ORDER as SpeakersPaged, so index entries line up with that list.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1564875719, """
    |SELECT upper($INDEX_KEY) FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?2
    |AND attendee.role = ?3
    |AND attendee.isRefused = 0
    |ORDER BY $ORDER
    """.trimMargin(), 3, SpeakersIndexDataBinder(this))

    override fun toString(): String = "Attendee.sq:speakersIndexData"
  }

  inner class SearchAttendeesPaged(
    val eventId: Long,
    val deviceId: String,
    val favoriteType: FavoriteType,
    val token: String,
    val locale: String,
    val limit: Long,
    val offset: Long,
    mapper: (SqlCursor) -> Any
  ) : Query<Any>(searchQueries, mapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * matching("?4", "?5") splices in the FTS subquery with the token at ?4, and reuses ?5 so the
     * matched text values share the attendee row's locale; paging uses ?6 and ?7.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1047018470, """
    |SELECT $ITEM_COLUMNS
    |FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?5
    |AND attendee.isRefused = 0
    |AND attendee.attendeeId IN (${matching("?4", "?5")})
    |ORDER BY $ORDER
    |LIMIT ?6 OFFSET ?7
    """.trimMargin(), 7, SearchAttendeesPagedArgsBinder(this))

    override fun toString(): String = "Attendee.sq:searchAttendeesPaged"
  }

  inner class SearchAttendeesPagedCount(val eventId: Long, val token: String, val locale: String) :
      Query<Any>(searchQueries, SearchAttendeesPagedCountMapper) {
    /**
     * With no deviceId or favoriteType here, the token becomes ?2 and the locale ?3, so matching
     * is passed those numbers.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1311585960, """
    |SELECT COUNT(*) FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?3
    |AND attendee.isRefused = 0
    |AND attendee.attendeeId IN (${matching("?2", "?3")})
    """.trimMargin(), 3, SearchAttendeesPagedCountArgsBinder(this))

    override fun toString(): String = "Attendee.sq:searchAttendeesPagedCount"
  }

  inner class SearchAttendeesExceptCurrentProfilePaged(
    val eventId: Long,
    val deviceId: String,
    val favoriteType: FavoriteType,
    val token: String,
    val locale: String,
    val excludedAttendeeId: Long,
    val limit: Long,
    val offset: Long,
    mapper: (SqlCursor) -> Any
  ) : Query<Any>(searchQueries, mapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * excludedAttendeeId sits at ?8, after limit ?6 and offset ?7, even though the constructor
     * lists it before limit.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1961040316, """
    |SELECT $ITEM_COLUMNS
    |FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?5
    |AND attendee.isRefused = 0
    |AND attendee.attendeeId != ?8
    |AND attendee.attendeeId IN (${matching("?4", "?5")})
    |ORDER BY $ORDER
    |LIMIT ?6 OFFSET ?7
    """.trimMargin(), 8, SearchAttendeesExceptCurrentProfilePagedArgsBinder(this))

    override fun toString(): String = "Attendee.sq:searchAttendeesExceptCurrentProfilePaged"
  }

  inner class SearchAttendeesExceptCurrentProfilePagedCount(
    val eventId: Long,
    val token: String,
    val locale: String,
    val excludedAttendeeId: Long
  ) : Query<Any>(searchQueries, SearchAttendeesExceptCurrentProfilePagedCountMapper) {
    /**
     * Here the excluded id is ?4, the last of the four arguments.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1305577346, """
    |SELECT COUNT(*) FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?3
    |AND attendee.isRefused = 0
    |AND attendee.attendeeId != ?4
    |AND attendee.attendeeId IN (${matching("?2", "?3")})
    """.trimMargin(), 4, SearchAttendeesExceptCurrentProfilePagedCountArgsBinder(this))

    override fun toString(): String = "Attendee.sq:searchAttendeesExceptCurrentProfilePagedCount"
  }

  inner class SearchSpeakersPaged(
    val eventId: Long,
    val deviceId: String,
    val favoriteType: FavoriteType,
    val token: String,
    val locale: String,
    val role: AttendeeRole,
    val limit: Long,
    val offset: Long,
    mapper: (SqlCursor) -> Any
  ) : Query<Any>(searchQueries, mapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * The role at ?6 pushes limit and offset to ?7 and ?8, for eight arguments in all.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-240683166, """
    |SELECT $ITEM_COLUMNS
    |FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?5
    |AND attendee.role = ?6
    |AND attendee.isRefused = 0
    |AND attendee.attendeeId IN (${matching("?4", "?5")})
    |ORDER BY $ORDER
    |LIMIT ?7 OFFSET ?8
    """.trimMargin(), 8, SearchSpeakersPagedArgsBinder(this))

    override fun toString(): String = "Attendee.sq:searchSpeakersPaged"
  }

  inner class SearchSpeakersPagedCount(
    val eventId: Long,
    val token: String,
    val locale: String,
    val role: AttendeeRole
  ) : Query<Any>(searchQueries, SearchSpeakersPagedCountMapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    /**
     * Numbering is ?1 eventId, ?2 token, ?3 locale and ?4 role.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1995357460, """
    |SELECT COUNT(*) FROM attendee
    |WHERE attendee.eventId = ?1
    |AND attendee.locale = ?3
    |AND attendee.role = ?4
    |AND attendee.isRefused = 0
    |AND attendee.attendeeId IN (${matching("?2", "?3")})
    """.trimMargin(), 4, SearchSpeakersPagedCountArgsBinder(this))

    override fun toString(): String = "Attendee.sq:searchSpeakersPagedCount"
  }

  inner class SearchSpeakersIds(
    val eventId: Long,
    val fieldIds: Collection<String>,
    val token: String,
    val locale: String,
    val role: AttendeeRole
  ) : Query<Any>(searchQueries, SearchSpeakersIdsMapper) {
    val queries: AttendeeQueriesImpl get() = this@AttendeeQueriesImpl

    override fun execute(): SqlCursor {
      // ?2 is not used; the field ids follow the fixed arguments from ?6 on.
      val fieldIdsIndexes = createArguments(count = fieldIds.size, offset = 6)
      // Unlike matching(), this subquery also limits attendeeTextValues.fieldId to the given ids,
      // so only those fields are searched, and DISTINCT removes repeated ids. For two field ids
      // the list becomes (?6,?7).
      return driver.executeQuery(null, """
      |SELECT DISTINCT attendee.attendeeId FROM attendee
      |WHERE attendee.eventId = ?1
      |AND attendee.locale = ?4
      |AND attendee.role = ?5
      |AND attendee.attendeeId IN (
      |  SELECT attendeeTextValues.attendeeId FROM attendeeTextValues
      |  JOIN attendee_text_values_fts ON attendee_text_values_fts.docid = attendeeTextValues.rowid
      |  WHERE attendee_text_values_fts.value MATCH ?3
      |  AND attendeeTextValues.locale = ?4
      |  AND attendeeTextValues.fieldId IN $fieldIdsIndexes
      |)
      """.trimMargin(), fieldIds.size + 4, SearchSpeakersIdsArgsBinder(this))
    }

    override fun toString(): String = "Attendee.sq:searchSpeakersIds"
  }

  /**
   * These fragments are spliced into SQL through string templates. Because ITEM_COLUMNS refers to
   * ?1, ?2 and ?3, every query that selects it must bind eventId, deviceId and favoriteType at
   * those numbers.
   */
  private companion object {
    /** Columns read by itemMapper; isFavorite says whether this device keeps the attendee. */
    const val ITEM_COLUMNS = """attendee.eventId, attendee.attendeeId, attendee.firstName,
      |  attendee.lastName, attendee.company, attendee.position, attendee.thumbnail, attendee.role,
      |  attendee.isAuthorized,
      |  EXISTS(
      |    SELECT 1 FROM favorite
      |    WHERE favorite.entityId = attendee.attendeeId
      |    AND favorite.eventId = ?1
      |    AND favorite.deviceId = ?2
      |    AND favorite.isDeleted = 0
      |    AND favorite.type = ?3
      |  ) AS isFavorite"""

    /** The same columns for rows already joined with their favorite. */
    const val FAVORITE_ITEM_COLUMNS = """attendee.eventId, attendee.attendeeId, attendee.firstName,
      |  attendee.lastName, attendee.company, attendee.position, attendee.thumbnail, attendee.role,
      |  attendee.isAuthorized, 1 AS isFavorite"""

    /** The lists and their indexes are sorted by last name, or first name when there is none. */
    const val INDEX_KEY = "COALESCE(attendee.lastName, attendee.firstName, '')"

    /**
     * Sorting on firstName second orders people who share a last name, such as Anna Lee before Ben
     * Lee. NOCASE sorts keys that differ only in letter case together.
     */
    const val ORDER = "$INDEX_KEY COLLATE NOCASE ASC, attendee.firstName COLLATE NOCASE ASC"

    /** Ids of the attendees with a text value of the locale matching the FTS expression. */
    fun matching(token: String, locale: String) = """
      |  SELECT attendeeTextValues.attendeeId FROM attendeeTextValues
      |  JOIN attendee_text_values_fts ON attendee_text_values_fts.docid = attendeeTextValues.rowid
      |  WHERE attendee_text_values_fts.value MATCH $token
      |  AND attendeeTextValues.locale = $locale"""
  }
}
