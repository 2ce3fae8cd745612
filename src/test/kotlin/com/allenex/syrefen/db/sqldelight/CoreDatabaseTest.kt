/*
 * Writes rows into the content database on a real SQLite file through the generated insert and
 * save queries, then reads them back through the queries the screens use. The helpers session and
 * attendee build full rows for event e and locale en. Every other row here uses the same event and
 * locale, so the joins line up. Further tests check that a failing step in transaction rolls back
 * the earlier writes, that the Koin module opens the database under the file name it is given, and
 * that opening a file at schema version 1 migrates it.
 */
package com.allenex.syrefen.db.sqldelight

import android.database.sqlite.SQLiteDatabase
import com.allenex.syrefen.Color
import com.allenex.syrefen.services.databaseModule
import com.squareup.sqldelight.android.AndroidSqliteDriver
import io.reactivex.Completable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.EnumSet

/**
 * The content database on a real SQLite file: rows written through the queries the content update
 * uses, read back through the queries the screens use.
 */
@RunWith(RobolectricTestRunner::class)
class CoreDatabaseTest {
  private val context = RuntimeEnvironment.getApplication()

  /**
   * DatabaseHolder.set takes the new driver and returns the CoreDatabase built on it. Tests after
   * this read that same database back through DatabaseHolder.get().
   */
  private fun open(name: String = "core.db"): CoreDatabase =
      DatabaseHolder.set(AndroidSqliteDriver(DatabaseHolder.schema, context, name))

  private val db = open()
  private val e = 7L
  private val en = "en"

  /**
   * Both start dates equal start, and both end dates fall 3600_000 ms (one hour) later. The thumb,
   * image and about text all carry the id so assertions can tell rows apart.
   */
  private fun session(id: Long, title: String, start: Long, style: SessionStyle = SessionStyle.EVENT) =
      Session2.Impl(EntityKeys.compositeKey(id, e, en), id, e, en, title, Date(start), Date(start),
          Date(start + 3600_000), Date(start + 3600_000), null, "thumb$id", "image$id", "about $id", style,
          EnumSet.of(SessionAdvancedSettings.ADVANCED_SETTINGS_ENABLED, SessionAdvancedSettings.QUESTIONS))

  /**
   * The first value is the row key: for id 3 it is "3-en", the key deleted in the search test.
   */
  private fun attendee(id: Long, first: String, last: String, role: AttendeeRole = AttendeeRole.ATTENDEE) =
      Attendee2.Impl("$id-$en", id, e, en, first, last, "Acme", "Dev", null, null, "t$id", 0L, role, true, false)

  @Test
  fun scheduleAndSessionDetails() {
    // Keynote starts at 1_000_000 ms and Lunch at 2_000_000 ms, which sets their order in the
    // schedule.
    db.sessionQueries().insert(session(1, "Keynote", 1_000_000))
    db.sessionQueries().insert(session(2, "Lunch", 2_000_000))
    // The 0 stored for each session matches the listOf(0L) passed to the schedule queries below.
    listOf(1L, 2L).forEach { db.sessionGroupQueries().insert(SessionGroup.Impl(e, it, 0)) }
    // Tag 11 is linked only to session 1 and is marked as selected.
    db.tagQueries().insertTag(Tag2.TagModelImpl("t1", e, 11, en, "Android", Color(0xFF00FF00.toInt()), TagVisibility.VISIBLE_IN_SCHEDULE))
    db.sessionTagQueries().insert(SessionTag.Impl(e, 1, 11, 0))
    db.tagSelectedQueries().insert(TagSelected.Impl(11, e))
    // Location 21, "Hall A", is linked only to session 1. Attendee 31 below is its speaker.
    db.locationQueries().save(LocationRecord.Impl("l1", 21, e, en, "Hall A", 0, 5, 6, null))
    db.sessionLocationQueries().insert(SessionLocation.Impl(e, 1, 21, 0))
    db.attendeeQueries().insert(attendee(31, "Ann", "Lee", AttendeeRole.SPEAKER))
    db.sessionSpeakerQueries().insert(SessionSpeaker.Impl(e, 1, 31, 0))
    // Only session 2 is a favorite for "dev", so Lunch is the one mapped with true.
    db.favoriteQueries().insert(e, "dev", null, 2, FavoriteType.SESSION, false, null)

    // Drops every column except the title and the favorite flag, giving strings such as
    // "Lunch:true".
    val titles = { a: Long, b: Long, t: String, s: Date, x: Date, i: String?, st: SessionStyle, fav: Boolean -> "$t:$fav" }
    assertEquals(listOf("Keynote:false", "Lunch:true"),
        db.scheduleQueries().scheduleSession(e, "dev", FavoriteType.SESSION, listOf(0L), en, titles).executeAsList())
    assertEquals(listOf("Lunch:true"), db.scheduleQueries().favoriteScheduleSession(listOf(0L), "dev", e,
        FavoriteType.SESSION, en, listOf(SessionStyle.EVENT), titles).executeAsList())
    assertEquals(listOf("Keynote:false"), db.scheduleQueries().scheduleSessionForLocation(e, "dev", FavoriteType.SESSION,
        listOf(0L), 21, en, titles).executeAsList())
    assertEquals(setOf(Date(1_000_000), Date(2_000_000)), db.sessionQueries().days(e, en).executeAsList().toSet())
    // 1_000_000 is before the 1_500_000 passed in, so the first start on or after it is 2_000_000.
    assertEquals(Date(2_000_000), db.sessionQueries().firstSessionOfDayStartDateUtc(e, en, Date(1_500_000)).executeAsOne())
    // Tag 11 belongs only to Keynote, so only Keynote comes back.
    assertEquals(listOf("Keynote:false"), db.scheduleQueries().scheduleSessionForTags(e, "dev", FavoriteType.SESSION,
        listOf(0L), listOf(11L), SessionStyle.REPORT, SessionStyle.FILLER, en, titles).executeAsList())
    // The last column is 1 because one session carries the tag.
    assertEquals(listOf(ScheduleTagRow("Android", Color(0xFF00FF00.toInt()), TagVisibility.VISIBLE_IN_SCHEDULE, 1)),
        db.scheduleQueries().scheduleTag(listOf(0L), e, en, -1).executeAsList())
    assertEquals(listOf(ScheduleLocationRow(21, "Hall A", 0, 1)), db.scheduleQueries().scheduleLocation(listOf(0L), e, en).executeAsList())
    // a location used only by an advertisement counts too, so session locations are named
    db.locationQueries().save(LocationRecord.Impl("l2", 22, e, en, "Hall B", 1, 5, 6, null))
    // Location 22 is linked only to advertisement 91, and the count below still includes it.
    db.advertisementLocationQueries().insert(AdvertisementLocationRelation.Impl(e, 91, 22, 0))
    assertEquals(2L, db.locationQueries().locationsCount(e, en).executeAsOne())
    assertEquals("Hall A", db.attendeeDetailsQueries().attendeeSessionLocations(e, en, listOf(0L), 1).executeAsOne())
    // Only Ann Lee is linked to a session as a speaker.
    assertEquals("Lee", db.scheduleQueries().scheduleSpeaker(listOf(0L), e, en).executeAsOne().lastName)
    assertEquals(listOf("Android"), db.tagSelectedQueries().selectedTags(e, en).executeAsList().map { it.name })
    assertEquals(11L, db.tagQueries().getTag(e, 11, en).executeAsOne().serverId)

    val details = db.sessionDetailsQueries()
    assertEquals("about 1", details.sessionDetails(1, e, en).executeAsOne().description)
    assertEquals(SessionHeaderResult.Impl("Keynote", "image1",
        EnumSet.of(SessionAdvancedSettings.ADVANCED_SETTINGS_ENABLED, SessionAdvancedSettings.QUESTIONS)),
        details.sessionDetailsHeader(1, e, en).executeAsOne())
    assertEquals(SessionLocationResult.Impl(21, "Hall A", 5, 6, null), details.sessionDetailsLocation(1, en).executeAsOne())
    assertEquals(31L, details.sessionDetailsSpeaker(1, en).executeAsOne().attendeeId)
    // The tag comes back for session 1 even though the call passes HIDDEN_IN_SCHEDULE while the
    // tag is VISIBLE_IN_SCHEDULE.
    assertEquals("Android", details.sessionDetailsTag(1, en, TagVisibility.HIDDEN_IN_SCHEDULE, -1).executeAsOne().name)
  }

  @Test
  fun attendeesPagedSearchAndIndex() {
    // Ordered by last name, these are Adams, Brown and Lee. Only Lee is a speaker.
    val people = listOf(attendee(1, "Zoe", "Adams"), attendee(2, "Bob", "Brown"), attendee(3, "Ann", "Lee", AttendeeRole.SPEAKER))
    people.forEach { db.attendeeQueries().insert(it) }
    // The search queries match against these per-field text rows, not against the attendee
    // columns.
    people.forEach {
      db.attendeeTextValueQueries().insert(AttendeeTextValue.Impl(it.attendeeId, "firstName", en, "text", it.firstName!!))
      db.attendeeTextValueQueries().insert(AttendeeTextValue.Impl(it.attendeeId, "lastName", en, "text", it.lastName!!))
    }
    // Attendee 2, Bob Brown, is the only favorite.
    db.favoriteQueries().insert(e, "dev", null, 2, FavoriteType.ATTENDEE, false, null)
    val item = { _: Long, id: Long, _: String?, last: String?, _: String?, _: String?, _: String?, _: AttendeeRole, _: Boolean, fav: Boolean -> "$last:$fav" }
    val q = db.attendeeQueries()

    // Limit 2 at offset 0 gives the first page, Adams and Brown. Offset 2 on the next line leaves
    // only Lee.
    assertEquals(listOf("Adams:false", "Brown:true"), q.attendees(e, "dev", FavoriteType.ATTENDEE, en, 2, 0, item).executeAsList())
    assertEquals(listOf("Lee:false"), q.attendees(e, "dev", FavoriteType.ATTENDEE, en, 2, 2, item).executeAsList())
    assertEquals(3L, q.countAttendees(e, en).executeAsOne())
    assertEquals(listOf("Brown:true"), q.favoriteAttendees(e, en, "dev", FavoriteType.ATTENDEE, 10, 0, item).executeAsList())
    assertEquals(listOf("Lee:false"), q.speakers(e, "dev", FavoriteType.ATTENDEE, en, AttendeeRole.SPEAKER, 10, 0, item).executeAsList())
    assertEquals(listOf("A", "B", "L"), q.attendeesIndexAlphabet(e, en) { it!! }.executeAsList())
    assertEquals(listOf("ADAMS", "BROWN", "LEE"), q.attendeesIndexData(e, en) { it!! }.executeAsList())

    // Following the joinKeys test, this is the prefix token "an*". It matches Ann but not Adams,
    // Bob, Brown, Zoe or Lee.
    val token = listOf("an").joinKeys()
    assertEquals(listOf("Lee:false"), q.searchAttendees(e, "dev", FavoriteType.ATTENDEE, token, en, 10, 0, item).executeAsList())
    assertEquals(1L, q.countSearchAttendees(e, token, en).executeAsOne())
    assertEquals(listOf(3L), q.getMatching(e, listOf("firstName"), listOf("ann").joinKeys(), en, AttendeeRole.SPEAKER).executeAsList())
    // The three tokens match all three attendees, and passing 3 leaves out Ann Lee, so 3 is the
    // attendee excluded.
    assertEquals(listOf("Adams:false", "Brown:true"), q.searchAttendeesExceptCurrentProfile(e, "dev", FavoriteType.ATTENDEE,
        listOf("zoe", "bro", "lee").joinKeys(), en, 3, 10, 0, item).executeAsList())

    // Once the text rows and the attendee row of attendee 3 are deleted, Ann drops out of both the
    // search and the total.
    db.attendeeTextValueQueries().deleteAll(listOf(3L), en)
    q.delete(listOf("3-en"))
    assertEquals(0L, q.countSearchAttendees(e, token, en).executeAsOne())
    assertEquals(2L, q.countAttendees(e, en).executeAsOne())
  }

  @Test
  fun mapsContentAndProfileFields() {
    // Pin 41 carries coordinates but no location. globalPin(41) below still yields 21, so the
    // query reaches Hall A's record through the pin id.
    db.globalMapPinQueries().save(GlobalMapPin2.Impl(41, e, en, 55.7, 37.6, "Gate", null, null, Color(7)))
    db.locationQueries().save(LocationRecord.Impl("l1", 21, e, en, "Hall A", 0, 5, 41, 1))
    assertEquals(21L, db.globalMapPinQueries().globalPin(41, e, en) { _, _, _, _, _, _, _, _, _, loc -> loc!! }.executeAsOne())
    // Map 51 points at map id 52. The pin and the map info rows below use 52, and indoorMaps
    // returns 52 as mapId.
    db.indoorMapQueries().save(IndoorMap2.Impl(51, e, en, 52, "Floor 1"))
    db.indoorMapPinQueries().save(IndoorMapPin.Impl(41, e, en, 52, 10, 20, "Booth", null, null, Color(1)))
    db.indoorMapInfoQueries().save(IndoorMapEntity.Impl(52, e, en, "floor1.png", 800, 600))
    assertEquals(listOf("Floor 1:52"), db.indoorMapQueries().indoorMaps(e, en) { _, _, _, mapId, name -> "$name:$mapId" }.executeAsList())
    assertEquals(listOf(21L), db.indoorMapPinQueries().pins(52, e, en) { _, _, _, _, _, _, _, _, loc -> loc!! }.executeAsList())
    assertEquals("floor1.png", db.indoorMapInfoQueries().mapInfoByPin(41, e, en) { _, _, _, path, _, _ -> path!! }.executeAsOne())

    db.contentVersionQueries().insert(ContentVersion.Impl(e, en, Date(5000)))
    assertEquals(Date(5000), db.contentVersionQueries().version(e, en) { _, _, date -> date }.executeAsOne())
    db.contentLocaleQueries().insert(ContentLocale.Impl(e, "de", "en"))
    // The row is stored as ("de", "en"), and the query on content locale "de" gives app locale en,
    // content locale de.
    assertEquals(listOf("en->de"), db.contentLocaleQueries().findByContentLocale(e, "de") { _, app, content -> "$app->$content" }.executeAsList())
    db.currentLocaleQueries().upsert(CurrentLocale.Impl(e, "de"))
    assertEquals("de", db.currentLocaleQueries().currentLocale(e).executeAsOne().eventLocale)

    db.profileFieldGroupQueries().save(GroupValue.Impl("g", e, en, "Contacts", null, 0))
    // canBeHiddenSwitchVisible, read back below, comes from this field row.
    db.profileFieldQueries().save(FieldValue.Impl("phone", e, en, "g", "phone", "Phone", null, false, true, "Hide", false, true, 0))
    assertEquals("Contacts", db.profileFieldGroupQueries().profileFieldGroups(e, en).executeAsOne().title)
    assertEquals(true, db.profileFieldQueries().editProfileFields(e, en).executeAsOne().canBeHiddenSwitchVisible)
  }

  @Test
  fun writeOperationsRollBackTogether() {
    // The Completable is cold, so every subscription runs the insert again.
    val write = Completable.fromAction { db.sessionQueries().insert(session(1, "Keynote", 0)) }
    // The second step fails after the first has inserted a row. The error reaches the subscriber,
    // and the assertion after it shows no session survived.
    db.transaction(listOf(write, Completable.error(IllegalStateException("read failed")))).test()
        .assertError(IllegalStateException::class.java)
    assertTrue(db.sessionQueries().days(e, en).executeAsList().isEmpty())
    // The same write on its own commits, so exactly one start date exists afterwards.
    db.transaction(listOf(write)).test().assertComplete()
    assertEquals(1, db.sessionQueries().days(e, en).executeAsList().size)
  }

  @Test
  fun koinModuleOpensTheNamedDatabase() {
    val koin = startKoin {
      androidContext(context)
      // Tells the module which file name to open.
      properties(mapOf("core.db.name" to "syrefen-db-core"))
      modules(listOf(databaseModule))
    }.koin
    try {
      koin.get<CoreDatabase>().eventPublicIdQueries().save(EventPublicId.EventPublicIdImpl(e, "pub-7"))
      // The row written through Koin's instance can be read through DatabaseHolder.
      assertEquals("pub-7", DatabaseHolder.get().eventPublicIdQueries().eventPublicId(e).executeAsOne())
      assertTrue(context.getDatabasePath("syrefen-db-core").exists())
    } finally {
      // stopKoin runs even when an assertion fails, so the next test can start Koin again.
      stopKoin()
    }
  }

  @Test
  fun migrationFromVersion1DropsAttendeesAndVersions() {
    // The driver opens the file only when a statement runs. Running the delete makes it create the
    // schema, and then it is closed.
    AndroidSqliteDriver(DatabaseHolder.schema, context, "old.db").also { DatabaseFactory.create(it).contentVersionQueries().delete(e, en) }.close()
    // Directly in SQLite, this swaps attendee for a narrower table, adds a content version row and
    // sets the version back to 1.
    SQLiteDatabase.openDatabase(context.getDatabasePath("old.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
      it.execSQL("DROP TABLE attendee")
      it.execSQL("CREATE TABLE attendee(id INTEGER PRIMARY KEY, name TEXT)")
      it.execSQL("INSERT INTO contentVersion VALUES (7, 'en', 1)")
      it.version = 1
    }
    // Opening the file again through the schema runs its migration from version 1.
    val migrated = open("old.db")
    assertTrue(migrated.contentVersionQueries().version(e, en) { _, _, d -> d }.executeAsList().isEmpty())
    migrated.attendeeQueries().insert(attendee(1, "Ann", "Lee"))
    // Inserting and reading a full attendee row works only if the old attendee table was replaced.
    assertEquals("Ann", migrated.attendeeQueries().findAttendee(1, en) { _, _, _, _, first, _, _, _, _, _, _, _, _, _, _ -> first!! }.executeAsOne())
  }
}
