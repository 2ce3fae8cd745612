/*
 * Holds the core SQLite schema and one query object per table group behind a single database
 * instance. The constructor builds every query object in declaration order, handing each the same
 * driver and a reference to this instance, and each accessor returns that one stored object rather
 * than a new one. Transactions come from TransacterImpl, which is built on the same driver the
 * query objects receive. CoreSchema creates the full version-2 layout on a fresh database; when
 * moving up from version 1 or lower, migrate rebuilds the attendee and profile field tables and
 * clears stored content versions.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.Advertisement2
import com.allenex.syrefen.db.sqldelight.Attendee2
import com.allenex.syrefen.db.sqldelight.ContentVersion
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.Favorite
import com.allenex.syrefen.db.sqldelight.GlobalMapPin2
import com.allenex.syrefen.db.sqldelight.IndoorMapPin
import com.allenex.syrefen.db.sqldelight.Session2
import com.allenex.syrefen.db.sqldelight.Tag2
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

/**
 * Takes the driver and one column adapter per listed table. The adapters stay as public read-only
 * properties, so anything holding this instance can reach them, including the query objects built
 * below from `this`. TransacterImpl receives the same driver, so transactions and query statements
 * share it.
 */
internal class CoreDatabaseImpl(
  driver: SqlDriver,
  val advertisementAdapter: Advertisement2.AdvertisementAdapter,
  val attendeeAdapter: Attendee2.AttendeeAdapter,
  val contentVersionAdapter: ContentVersion.ContentVersionAdapter,
  val favoriteAdapter: Favorite.FavoriteAdapter,
  val globalMapPinAdapter: GlobalMapPin2.GlobalMapPinAdapter,
  val indoorMapPinAdapter: IndoorMapPin.IndoorMapPinAdapter,
  val sessionAdapter: Session2.SessionAdapter,
  val tagAdapter: Tag2.TagAdapter
) : TransacterImpl(driver), CoreDatabase {
  /**
   * Each accessor returns the field filled in once during construction, so repeated calls hand
   * every caller the same object instead of building a new one.
   */
  override fun advertisementQueries(): AdvertisementQueriesImpl = advertisementQueries

  override fun advertisementGroupQueries(): AdvertisementGroupQueriesImpl = advertisementGroupQueries

  override fun advertisementLocationQueries(): AdvertisementLocationQueriesImpl
      = advertisementLocationQueries

  override fun attendeeQueries(): AttendeeQueriesImpl = attendeeQueries

  override fun attendeeDetailsQueries(): AttendeeDetailsQueriesImpl = attendeeDetailsQueries

  override fun attendeeTextValueQueries(): AttendeeTextValueQueriesImpl
      = attendeeTextValueQueries

  override fun contentLocaleQueries(): ContentLocaleQueriesImpl = contentLocaleQueries

  override fun contentVersionQueries(): ContentVersionQueriesImpl = contentVersionQueries

  override fun currentLocaleQueries(): CurrentLocaleQueriesImpl = currentLocaleQueries

  override fun eventPublicIdQueries(): EventPublicIdQueriesImpl = eventPublicIdQueries

  override fun favoriteQueries(): FavoriteQueriesImpl = favoriteQueries

  override fun globalMapQueries(): GlobalMapQueriesImpl = globalMapQueries

  override fun globalMapPinQueries(): GlobalMapPinQueriesImpl = globalMapPinQueries

  override fun indoorMapQueries(): IndoorMapQueriesImpl = indoorMapQueries

  override fun indoorMapInfoQueries(): IndoorMapInfoQueriesImpl = indoorMapInfoQueries

  override fun indoorMapPinQueries(): IndoorMapPinQueriesImpl = indoorMapPinQueries

  override fun indoorMapToPinQueries(): IndoorMapToPinQueriesImpl = indoorMapToPinQueries

  override fun locationQueries(): LocationQueriesImpl = locationQueries

  override fun profileFieldQueries(): ProfileFieldQueriesImpl = profileFieldQueries

  override fun profileFieldGroupQueries(): ProfileFieldGroupQueriesImpl = profileFieldGroupQueries

  override fun scheduleQueries(): ScheduleQueriesImpl = scheduleQueries

  override fun sessionQueries(): SessionQueriesImpl = sessionQueries

  override fun sessionAttachmentQueries(): SessionAttachmentQueriesImpl = sessionAttachmentQueries

  override fun sessionDetailsQueries(): SessionDetailsQueriesImpl = sessionDetailsQueries

  override fun sessionGroupQueries(): SessionGroupQueriesImpl = sessionGroupQueries

  override fun sessionLocationQueries(): SessionLocationQueriesImpl = sessionLocationQueries

  override fun sessionSpeakerQueries(): SessionSpeakerQueriesImpl = sessionSpeakerQueries

  override fun sessionTagQueries(): SessionTagQueriesImpl = sessionTagQueries

  override fun tagQueries(): TagQueriesImpl = tagQueries

  override fun tagSelectedQueries(): TagSelectedQueriesImpl = tagSelectedQueries

  /**
   * Kotlin runs property initializers and init blocks from top to bottom, so each query object is
   * built in the order written here and gets `this` before construction has finished. Its
   * constructor must not read a field of this instance declared further down, because that field
   * is still null at that moment. The same holds for calling one of the accessors above from such
   * a constructor.
   */
  internal val advertisementQueries: AdvertisementQueriesImpl = AdvertisementQueriesImpl(this,
      driver)

  internal val advertisementGroupQueries: AdvertisementGroupQueriesImpl =
      AdvertisementGroupQueriesImpl(this, driver)

  internal val advertisementLocationQueries: AdvertisementLocationQueriesImpl =
      AdvertisementLocationQueriesImpl(this, driver)

  internal val attendeeQueries: AttendeeQueriesImpl = AttendeeQueriesImpl(this, driver)

  internal val attendeeDetailsQueries: AttendeeDetailsQueriesImpl =
      AttendeeDetailsQueriesImpl(this, driver)

  /**
   * It runs between attendeeDetailsQueries and attendeeTextValueQueries, so at that point only the
   * five query fields declared above it hold values.
   */
  init {
    // Created but not kept; no accessor exposes it.
    CoreQueriesImpl(this, driver)
  }

  internal val attendeeTextValueQueries: AttendeeTextValueQueriesImpl =
      AttendeeTextValueQueriesImpl(this, driver)

  internal val contentLocaleQueries: ContentLocaleQueriesImpl = ContentLocaleQueriesImpl(this,
      driver)

  internal val contentVersionQueries: ContentVersionQueriesImpl = ContentVersionQueriesImpl(this,
      driver)

  internal val currentLocaleQueries: CurrentLocaleQueriesImpl = CurrentLocaleQueriesImpl(this,
      driver)

  internal val eventPublicIdQueries: EventPublicIdQueriesImpl = EventPublicIdQueriesImpl(this,
      driver)

  internal val favoriteQueries: FavoriteQueriesImpl = FavoriteQueriesImpl(this, driver)

  internal val globalMapQueries: GlobalMapQueriesImpl = GlobalMapQueriesImpl(this, driver)

  internal val globalMapPinQueries: GlobalMapPinQueriesImpl = GlobalMapPinQueriesImpl(this, driver)

  internal val indoorMapQueries: IndoorMapQueriesImpl = IndoorMapQueriesImpl(this, driver)

  internal val indoorMapInfoQueries: IndoorMapInfoQueriesImpl = IndoorMapInfoQueriesImpl(this,
      driver)

  internal val indoorMapPinQueries: IndoorMapPinQueriesImpl = IndoorMapPinQueriesImpl(this, driver)

  internal val indoorMapToPinQueries: IndoorMapToPinQueriesImpl = IndoorMapToPinQueriesImpl(this,
      driver)

  internal val locationQueries: LocationQueriesImpl = LocationQueriesImpl(this, driver)

  internal val profileFieldQueries: ProfileFieldQueriesImpl = ProfileFieldQueriesImpl(this, driver)

  internal val profileFieldGroupQueries: ProfileFieldGroupQueriesImpl =
      ProfileFieldGroupQueriesImpl(this, driver)

  internal val scheduleQueries: ScheduleQueriesImpl = ScheduleQueriesImpl(this, driver)

  internal val sessionQueries: SessionQueriesImpl = SessionQueriesImpl(this, driver)

  internal val sessionAttachmentQueries: SessionAttachmentQueriesImpl =
      SessionAttachmentQueriesImpl(this, driver)

  internal val sessionDetailsQueries: SessionDetailsQueriesImpl = SessionDetailsQueriesImpl(this,
      driver)

  internal val sessionGroupQueries: SessionGroupQueriesImpl = SessionGroupQueriesImpl(this, driver)

  internal val sessionLocationQueries: SessionLocationQueriesImpl =
      SessionLocationQueriesImpl(this, driver)

  internal val sessionSpeakerQueries: SessionSpeakerQueriesImpl = SessionSpeakerQueriesImpl(this,
      driver)

  internal val sessionTagQueries: SessionTagQueriesImpl = SessionTagQueriesImpl(this, driver)

  internal val tagQueries: TagQueriesImpl = TagQueriesImpl(this, driver)

  internal val tagSelectedQueries: TagSelectedQueriesImpl = TagSelectedQueriesImpl(this, driver)

  /**
   * Supplies the driver with the version number and the create and migrate steps. migrate below
   * only has steps for raising a database from version 1 or lower to this version 2.
   */
  object CoreSchema : SqlDriver.Schema {
    override val version: Int
      get() = 2

    // Runs one statement per table, virtual table, trigger and index. Each call passes a null
    // statement identifier, so the driver prepares a fresh statement instead of reusing a cached
    // one, and 0 bound parameters. trimMargin strips each line up to and including its leading |
    // marker. Because every statement uses IF NOT EXISTS, a second run leaves existing objects and
    // rows alone, but it also leaves any existing table in its older shape.
    override fun create(driver: SqlDriver) {
      // There is no primary key, so repeated inserts of the same pin add further rows. The same
      // holds for indoorMap, indoorMapToPin, indoorMapInfo, globalMapPin and globalMap below.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS indoorMapPin(
      |    serverId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    contentLocale TEXT NOT NULL,
      |
      |    mapId INTEGER NOT NULL,
      |    x INTEGER NOT NULL,
      |    y INTEGER NOT NULL,
      |    title TEXT,
      |    text TEXT,
      |    icon TEXT,
      |    color INTEGER NOT NULL
      |)""".trimMargin(), 0)
      // The key allows one row per event, session and speaker, and attendeeOrder carries display
      // order separately. A plain insert of the same three ids with a new order fails on the key
      // rather than adding a second row.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS sessionSpeaker(
      |    eventId INTEGER NOT NULL,
      |    sessionId INTEGER NOT NULL,
      |    attendeeId INTEGER NOT NULL,
      |    attendeeOrder INTEGER NOT NULL,
      |    PRIMARY KEY (eventId, sessionId, attendeeId)
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS sessionLocation (
      |    eventId INTEGER NOT NULL,
      |    sessionId INTEGER NOT NULL,
      |    locationId INTEGER NOT NULL,
      |    locationOrder INTEGER NOT NULL,
      |    PRIMARY KEY (eventId, sessionId, locationId)
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS indoorMap(
      |    serverId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    contentLocale TEXT NOT NULL,
      |
      |    mapId INTEGER NOT NULL,
      |    name TEXT
      |)""".trimMargin(), 0)
      // This TEXT PRIMARY KEY has no NOT NULL. In an ordinary rowid table SQLite accepts NULL in
      // such a key, so several rows may share a NULL id.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS sessionAttachment(
      |    id TEXT PRIMARY KEY,
      |    serverId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    sessionId INTEGER NOT NULL,
      |    size INTEGER,
      |    title TEXT NOT NULL,
      |    mime TEXT,
      |    url TEXT
      |)""".trimMargin(), 0)
      // Holds one value per attendee, field and locale. Despite its composite key this is an
      // ordinary table with an implicit rowid, and the full-text index below uses that rowid as
      // its docid. Example: a value stored at rowid 7 is indexed under docid 7, and the triggers
      // remove or re-add exactly docid 7.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS attendeeTextValues(
      |  attendeeId INTEGER NOT NULL,
      |  fieldId TEXT NOT NULL,
      |  locale TEXT NOT NULL,
      |  type TEXT NOT NULL,
      |  value TEXT NOT NULL,
      |  PRIMARY KEY (attendeeId, fieldId, locale)
      |)""".trimMargin(), 0)
      // The key includes locale, so the same group id exists once per event and locale. A second
      // insert for the same three values conflicts.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS profileFieldGroup (
      |    id TEXT NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    locale TEXT NOT NULL,
      |    title TEXT NOT NULL,
      |    icon TEXT,
      |    position INTEGER NOT NULL,
      |    PRIMARY KEY (id, eventId, locale)
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS indoorMapToPin(
      |    eventId INTEGER NOT NULL,
      |    mapId INTEGER NOT NULL,
      |    pinId INTEGER NOT NULL
      |)""".trimMargin(), 0)
      // This FTS4 index over attendeeTextValues.value keeps no copy of the text, because
      // content=attendeeTextValues makes it read rows from that table. It therefore relies on the
      // four triggers below to stay in step. unicode61 splits text and folds case by Unicode
      // rules, so a lower-case search term matches capitalised values. The index is created after
      // attendeeTextValues, whose rows it reads when returning or removing entries.
      driver.execute(null, """CREATE VIRTUAL TABLE IF NOT EXISTS attendee_text_values_fts USING fts4(
      |  value TEXT,
      |  content=attendeeTextValues,
      |  tokenize=unicode61
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS session (
      |    id TEXT NOT NULL PRIMARY KEY,
      |
      |    serverId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    contentLocale TEXT NOT NULL,
      |
      |    title TEXT NOT NULL,
      |    startDate INTEGER NOT NULL,
      |    startDateUtc INTEGER NOT NULL,
      |    endDate INTEGER NOT NULL,
      |    endDateUtc INTEGER NOT NULL,
      |
      |    icon TEXT,
      |    thumbnail TEXT,
      |    image TEXT,
      |    description TEXT,
      |
      |    style TEXT NOT NULL,
      |    advancedSettings INTEGER NOT NULL
      |)""".trimMargin(), 0)
      // INTEGER PRIMARY KEY makes eventId an alias for the rowid. Each event can therefore have at
      // most one public id, and a second insert for the same eventId conflicts.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS eventPublicId (
      |    eventId INTEGER PRIMARY KEY NOT NULL,
      |    eventPublicId TEXT NOT NULL
      |)""".trimMargin(), 0)
      // mapId, pinId and pinType are nullable, so a location can be stored without any map pin.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS location(
      |    id TEXT PRIMARY KEY NOT NULL,
      |
      |    serverId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    contentLocale TEXT NOT NULL,
      |
      |    name TEXT NOT NULL,
      |    position INTEGER NOT NULL,
      |    mapId INTEGER,
      |    pinId INTEGER,
      |    pinType INTEGER
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS advertisement(
      |    id TEXT PRIMARY KEY NOT NULL,
      |
      |    serverId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    contentLocale TEXT NOT NULL,
      |
      |    title TEXT NOT NULL,
      |    startDate INTEGER NOT NULL,
      |    endDate INTEGER NOT NULL,
      |
      |    image TEXT,
      |    thumbnail TEXT,
      |    shouldShowTitle INTEGER NOT NULL,
      |    titleColor INTEGER,
      |    onTapAction TEXT NOT NULL,
      |    logo TEXT,
      |    site TEXT,
      |    backgroundStyle TEXT NOT NULL,
      |    startColor INTEGER,
      |    endColor INTEGER
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS indoorMapInfo(
      |    serverId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    contentLocale TEXT NOT NULL,
      |
      |    imagePath TEXT,
      |    width INTEGER NOT NULL,
      |    height INTEGER NOT NULL
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS advertisementGroup(
      |    eventId INTEGER NOT NULL,
      |    advertisementId INTEGER NOT NULL,
      |    groupId INTEGER NOT NULL,
      |    PRIMARY KEY (eventId, advertisementId, groupId)
      |)""".trimMargin(), 0)
      // With AUTOINCREMENT, new ids only ever grow and an id from a deleted row is never handed
      // out again; SQLite tracks the highest id in sqlite_sequence to do this.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS favorite(
      |    id INTEGER PRIMARY KEY AUTOINCREMENT,
      |    serverId TEXT,
      |    type TEXT NOT NULL,
      |    entityId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    deviceId TEXT NOT NULL,
      |    isDeleted INTEGER NOT NULL,
      |    updateTime TEXT
      |)""".trimMargin(), 0)
      // uuid alone is the key, so the same attendeeId may appear in several rows, for example once
      // per event or locale.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS attendee(
      |    uuid TEXT PRIMARY KEY NOT NULL,
      |    attendeeId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    locale TEXT NOT NULL,
      |    firstName TEXT,
      |    lastName TEXT,
      |    company TEXT,
      |    position TEXT,
      |    image TEXT,
      |    originalImage TEXT,
      |    thumbnail TEXT,
      |    updatedAt INTEGER NOT NULL,
      |    role TEXT NOT NULL,
      |    isAuthorized INTEGER NOT NULL,
      |    isRefused INTEGER NOT NULL
      |)""".trimMargin(), 0)
      // On a freshly created database these flag columns are NOT NULL with no default. Every
      // insert must therefore supply hiddenForUsers, canBeHiddenSwitchVisible, readOnly and
      // searchable.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS profileField(
      |  id TEXT NOT NULL,
      |  eventId INTEGER NOT NULL,
      |  locale TEXT NOT NULL,
      |  groupId TEXT NOT NULL,
      |  type TEXT NOT NULL,
      |  label TEXT NOT NULL,
      |  hint TEXT,
      |  -- Not used, bu required for backward compatibility
      |  hiddenForUsers INTEGER NOT NULL,
      |  canBeHiddenSwitchVisible INTEGER NOT NULL,
      |  canBeHiddenSwitchTitle TEXT,
      |  readOnly INTEGER NOT NULL,
      |  searchable INTEGER NOT NULL,
      |  position INTEGER NOT NULL,
      |  PRIMARY KEY (id, eventId, locale)
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS globalMapPin(
      |    serverId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    contentLocale TEXT NOT NULL,
      |
      |    latitude REAL NOT NULL,
      |    longitude REAL NOT NULL,
      |    title TEXT,
      |    text TEXT,
      |    icon TEXT,
      |    color INTEGER NOT NULL
      |)""".trimMargin(), 0)
      // The key allows a tag to be recorded once per event. Inserting the same pair again
      // conflicts.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS tagSelected(
      |    tagId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    PRIMARY KEY (tagId, eventId)
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS sessionTag (
      |    eventId INTEGER NOT NULL,
      |    sessionId INTEGER NOT NULL,
      |    tagId INTEGER NOT NULL,
      |    tagOrder INTEGER NOT NULL,
      |    PRIMARY KEY (eventId, sessionId, tagId)
      |)""".trimMargin(), 0)
      // Holds one version per event and content locale. migrate empties this whole table when
      // upgrading from version 1.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS contentVersion(
      |    eventId INTEGER NOT NULL,
      |    contentLocale TEXT NOT NULL,
      |    version INTEGER NOT NULL,
      |    PRIMARY KEY (eventId, contentLocale)
      |)""".trimMargin(), 0)
      // All three columns form the key, so one event and content locale pair can be linked to
      // several app locales.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS contentLocale(
      |    eventId INTEGER NOT NULL,
      |    contentLocale TEXT NOT NULL,
      |    appLocale TEXT NOT NULL,
      |    PRIMARY KEY (eventId, contentLocale, appLocale)
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS sessionGroup (
      |    eventId INTEGER NOT NULL,
      |    sessionId INTEGER NOT NULL,
      |    groupId INTEGER NOT NULL,
      |    PRIMARY KEY (eventId, sessionId, groupId)
      |)""".trimMargin(), 0)
      // This INTEGER PRIMARY KEY has no NOT NULL, so inserting a NULL eventId makes SQLite assign
      // a new rowid instead of failing. Otherwise each event holds a single locale row.
      driver.execute(null, """CREATE TABLE IF NOT EXISTS currentLocale(
      |    eventId INTEGER PRIMARY KEY,
      |    locale TEXT NOT NULL
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS advertisementLocation(
      |    eventId INTEGER NOT NULL,
      |    advertisementId INTEGER NOT NULL,
      |    locationId INTEGER NOT NULL,
      |    locationOrder INTEGER NOT NULL,
      |    PRIMARY KEY (eventId, advertisementId, locationId)
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS tag(
      |    id TEXT PRIMARY KEY NOT NULL,
      |
      |    serverId INTEGER NOT NULL,
      |    eventId INTEGER NOT NULL,
      |    contentLocale TEXT NOT NULL,
      |
      |    name TEXT NOT NULL,
      |    color INTEGER NOT NULL,
      |    visibility TEXT NOT NULL
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS globalMap(
      |    eventId INTEGER NOT NULL,
      |    type TEXT
      |)""".trimMargin(), 0)
      // Both BEFORE triggers have to run while the old row is still in attendeeTextValues.
      // Deleting from an external-content FTS4 table reads the old text from that table to learn
      // which terms to remove. Running after the change would leave the old terms in the index.
      driver.execute(null, """CREATE TRIGGER IF NOT EXISTS attendee_text_values_before_update BEFORE UPDATE ON attendeeTextValues BEGIN
      |  DELETE FROM attendee_text_values_fts WHERE docid = old.rowid;
      |END""".trimMargin(), 0)
      driver.execute(null, """CREATE TRIGGER IF NOT EXISTS attendee_text_values_before_delete BEFORE DELETE ON attendeeTextValues BEGIN
      |  DELETE FROM attendee_text_values_fts WHERE docid = old.rowid;
      |END""".trimMargin(), 0)
      // Together with the BEFORE UPDATE trigger, an update becomes a delete followed by an insert
      // under the row's new rowid. Example: changing rowid 7 from 'Berlin' to 'Paris' first drops
      // the term berlin from docid 7, then indexes paris under docid 7.
      driver.execute(null, """CREATE TRIGGER IF NOT EXISTS attendee_text_values_after_update AFTER UPDATE ON attendeeTextValues BEGIN
      |  INSERT INTO attendee_text_values_fts(docid, value)
      |  VALUES(new.rowid, new.value);
      |END""".trimMargin(), 0)
      // Each newly inserted value becomes searchable at once. Rows already stored before this
      // trigger existed are not indexed by it.
      driver.execute(null, """CREATE TRIGGER IF NOT EXISTS attendee_text_values_after_insert AFTER INSERT ON attendeeTextValues BEGIN
      |  INSERT INTO attendee_text_values_fts(docid, value)
      |  VALUES(new.rowid, new.value);
      |END""".trimMargin(), 0)
      driver.execute(null, """CREATE INDEX IF NOT EXISTS index_event_public_id_event_id ON eventPublicId (eventId)""", 0)
    }

    // Receives the stored and target versions. The single step runs for any start at 1 or lower
    // combined with any target above 1. Example: oldVersion 1 and newVersion 2 run the block,
    // while oldVersion 2 and newVersion 2 run nothing.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ) {
      if (oldVersion <= 1 && newVersion > 1) {
        // The table is dropped first because the CREATE below uses IF NOT EXISTS and would
        // otherwise keep a version-1 attendee table with its old columns. Every stored attendee
        // row is lost here.
        driver.execute(null, "DROP TABLE IF EXISTS attendee;", 0)
        driver.execute(null, """CREATE TABLE IF NOT EXISTS attendee(
            |    uuid TEXT PRIMARY KEY NOT NULL,
            |    attendeeId INTEGER NOT NULL,
            |    eventId INTEGER NOT NULL,
            |    locale TEXT NOT NULL,
            |    firstName TEXT,
            |    lastName TEXT,
            |    company TEXT,
            |    position TEXT,
            |    image TEXT,
            |    originalImage TEXT,
            |    thumbnail TEXT,
            |    updatedAt INTEGER NOT NULL,
            |    role TEXT NOT NULL,
            |    isAuthorized INTEGER NOT NULL,
            |    isRefused INTEGER NOT NULL
            |);""".trimMargin(), 0)
        // This table is not dropped. It is created only if missing, so text values already stored
        // survive. The FTS table and the triggers below are likewise added only where absent, and
        // the triggers do not index rows that existed before them.
        driver.execute(null, """CREATE TABLE IF NOT EXISTS attendeeTextValues(
            |  attendeeId INTEGER NOT NULL,
            |  fieldId TEXT NOT NULL,
            |  locale TEXT NOT NULL,
            |  type TEXT NOT NULL,
            |  value TEXT NOT NULL,
            |  PRIMARY KEY (attendeeId, fieldId, locale)
            |);""".trimMargin(), 0)
        driver.execute(null, """CREATE VIRTUAL TABLE IF NOT EXISTS attendee_text_values_fts USING fts4(
            |  value TEXT,
            |  content=attendeeTextValues,
            |  tokenize=unicode61
            |);""".trimMargin(), 0)
        // These are the same four triggers as in create, with the same BEFORE and AFTER
        // arrangement and the same docid-to-rowid link.
        driver.execute(null, """CREATE TRIGGER IF NOT EXISTS attendee_text_values_before_update BEFORE UPDATE ON attendeeTextValues BEGIN
            |  DELETE FROM attendee_text_values_fts WHERE docid = old.rowid;
            |END;""".trimMargin(), 0)
        driver.execute(null, """CREATE TRIGGER IF NOT EXISTS attendee_text_values_before_delete BEFORE DELETE ON attendeeTextValues BEGIN
            |  DELETE FROM attendee_text_values_fts WHERE docid = old.rowid;
            |END;""".trimMargin(), 0)
        driver.execute(null, """CREATE TRIGGER IF NOT EXISTS attendee_text_values_after_update AFTER UPDATE ON attendeeTextValues BEGIN
            |  INSERT INTO attendee_text_values_fts(docid, value)
            |  VALUES(new.rowid, new.value);
            |END;""".trimMargin(), 0)
        driver.execute(null, """CREATE TRIGGER IF NOT EXISTS attendee_text_values_after_insert AFTER INSERT ON attendeeTextValues BEGIN
            |  INSERT INTO attendee_text_values_fts(docid, value)
            |  VALUES(new.rowid, new.value);
            |END;""".trimMargin(), 0)
        // The table is dropped so the definition below replaces the version-1 one. All stored
        // profile field rows are lost.
        driver.execute(null, "DROP TABLE IF EXISTS profileField;", 0)
        // In this definition the flag columns carry defaults: 0, and 1 for searchable. An insert
        // that omits them stores those values instead of failing.
        driver.execute(null, """CREATE TABLE IF NOT EXISTS profileField(
            |    id TEXT NOT NULL,
            |    eventId INTEGER NOT NULL,
            |    locale TEXT NOT NULL,
            |    groupId TEXT NOT NULL,
            |    type TEXT NOT NULL,
            |    label TEXT NOT NULL,
            |    hint TEXT,
            |    hiddenForUsers INTEGER NOT NULL DEFAULT 0,
            |    canBeHiddenSwitchVisible INTEGER NOT NULL DEFAULT 0,
            |    canBeHiddenSwitchTitle TEXT,
            |    readOnly INTEGER NOT NULL DEFAULT 0,
            |    searchable INTEGER NOT NULL DEFAULT 1,
            |    position INTEGER NOT NULL,
            |    PRIMARY KEY (id, eventId, locale)
            |);""".trimMargin(), 0)
        // Removes every stored content version for all events and locales, so no version remains
        // recorded after the upgrade. Nothing here refills the attendee and profile field rows
        // dropped above.
        driver.execute(null, "DELETE FROM contentVersion;", 0)
      }
    }
  }
}
