/*
 * Builds and manages the Room database for chat rooms, chat users, chat messages and room-to-user
 * links. createOpenHelper wraps a RoomOpenHelper delegate that creates the four tables and their
 * indexes, drops them on destructive migration, checks the stored schema on open and forwards
 * create, open and destructive-migration events to the callbacks in mCallbacks. clearAllTables
 * empties the four tables in one transaction and then compacts the file, createInvalidationTracker
 * watches the same four tables, and three accessors each hand out one lazily built DAO per
 * database instance.
 */
package com.allenex.syrefen.chats.data;

import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.allenex.syrefen.chats.service.ChatUsersDao;
import com.allenex.syrefen.chats.service.ChatUsersDao_Impl;
import com.allenex.syrefen.chats.ui.chats.ChatRoomsDao;
import com.allenex.syrefen.chats.ui.chats.ChatRoomsDao_Impl;
import com.allenex.syrefen.chats.ui.messages.ChatMessagesDao;
import com.allenex.syrefen.chats.ui.messages.ChatMessagesDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class ChatsDatabase_Impl extends ChatsDatabase {
  /**
   * Each DAO field stays null until its accessor first runs and then keeps that one instance;
   * volatile lets the unlocked null check in the accessors see an instance another thread
   * published inside the synchronized block.
   */
  private volatile ChatRoomsDao _chatRoomsDao;

  private volatile ChatMessagesDao _chatMessagesDao;

  private volatile ChatUsersDao _chatUsersDao;

  /**
   * The delegate decides what runs on create, open, pre-migration and validation; the helper
   * itself comes from the configured factory, using the configured file name.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // Schema version 2. The first hash must equal the one written to room_master_table in createAllTables(),
    // because on open the stored value is compared with it to tell whether the file matches this
    // schema.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(2) {
      // Each table is created with IF NOT EXISTS, so a table already in the file keeps its rows
      // instead of causing a failure. Each CREATE INDEX follows the CREATE TABLE it refers to,
      // since indexing a missing table fails. chat_rooms_users has the composite key (room_id,
      // attendee_id), so a room and attendee pair is stored at most once, and its two
      // single-column indexes serve lookups from either side.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_rooms` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `unread` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `status` INTEGER NOT NULL, `invitation_status` INTEGER NOT NULL, `last_seen_date` INTEGER NOT NULL, `updated_date` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_users` (`attendee_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`attendee_id`))");
        // local_id is the only column in the four tables without NOT NULL; onValidateSchema gives
        // it a false not-null flag to match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `message` TEXT NOT NULL, `attendee_id` INTEGER NOT NULL, `room_id` TEXT NOT NULL, `updated_date` INTEGER NOT NULL, `created_date` INTEGER NOT NULL, `local_id` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_messages_room_id` ON `chat_messages` (`room_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_rooms_users` (`room_id` TEXT NOT NULL, `attendee_id` INTEGER NOT NULL, PRIMARY KEY(`room_id`, `attendee_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_rooms_users_room_id` ON `chat_rooms_users` (`room_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_rooms_users_attendee_id` ON `chat_rooms_users` (`attendee_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 keeps room_master_table to one row, and INSERT OR REPLACE overwrites
        // that row rather than failing on the primary key when it already exists.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a6bab3b5116a3ffef8b2a8a1c00ac26a')");
      }

      // Drops the four tables, then tells each registered callback, in list order, that data was
      // destroyed; the tables are already gone when the callbacks run, and the null check covers
      // having no callback list.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `chat_rooms`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_users`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_messages`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_rooms_users`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Only forwards the creation event to each registered callback in list order; creating the
      // tables is left to createAllTables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first, before the internalInitInvalidationTracker(_db) call and the callbacks, so the
        // connection is already stored while they run.
        mDatabase = _db;
        ChatsDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // FTS sync triggers are removed through DBUtil before migration steps run; onPostMigrate
      // below is empty, so none are put back afterwards.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected TableInfo of each table from fixed data, reads the live one with
      // TableInfo.read and compares them with equals, in the order chat_rooms, chat_users,
      // chat_messages, chat_rooms_users. The first table that differs ends the check with false
      // and a message showing both forms, so later tables are not examined; true with a null
      // message comes back only when all four match.
      @Override
      protected androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsChatRooms = new HashMap<String, TableInfo.Column>(8);
        // The arguments are name, type, not-null flag, primary key position (0 means not in the
        // key, 1 means the first key column), default value and created-from flag. They must agree
        // with the CREATE TABLE text in createAllTables().
        _columnsChatRooms.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsChatRooms.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsChatRooms.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0, null, 1));
        _columnsChatRooms.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, 1));
        _columnsChatRooms.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsChatRooms.put("invitation_status", new TableInfo.Column("invitation_status", "INTEGER", true, 0, null, 1));
        _columnsChatRooms.put("last_seen_date", new TableInfo.Column("last_seen_date", "INTEGER", true, 0, null, 1));
        _columnsChatRooms.put("updated_date", new TableInfo.Column("updated_date", "INTEGER", true, 0, null, 1));
        // chat_rooms has no foreign keys and no indexes, matching its CREATE TABLE; an index added
        // there would also have to be added here, or validation would fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatRooms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatRooms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatRooms = new TableInfo("chat_rooms", _columnsChatRooms, _foreignKeysChatRooms, _indicesChatRooms);
        final TableInfo _existingChatRooms = TableInfo.read(_db, "chat_rooms");
        if (! _infoChatRooms.equals(_existingChatRooms)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "chat_rooms(com.allenex.syrefen.chats.data.ChatRoom).\n"
                  + " Expected:\n" + _infoChatRooms + "\n"
                  + " Found:\n" + _existingChatRooms);
        }
        final HashMap<String, TableInfo.Column> _columnsChatUsers = new HashMap<String, TableInfo.Column>(3);
        _columnsChatUsers.put("attendee_id", new TableInfo.Column("attendee_id", "INTEGER", true, 1, null, 1));
        _columnsChatUsers.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsChatUsers.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatUsers = new TableInfo("chat_users", _columnsChatUsers, _foreignKeysChatUsers, _indicesChatUsers);
        final TableInfo _existingChatUsers = TableInfo.read(_db, "chat_users");
        if (! _infoChatUsers.equals(_existingChatUsers)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "chat_users(com.allenex.syrefen.chats.data.ChatUser).\n"
                  + " Expected:\n" + _infoChatUsers + "\n"
                  + " Found:\n" + _existingChatUsers);
        }
        final HashMap<String, TableInfo.Column> _columnsChatMessages = new HashMap<String, TableInfo.Column>(9);
        _columnsChatMessages.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsChatMessages.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
        _columnsChatMessages.put("attendee_id", new TableInfo.Column("attendee_id", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("room_id", new TableInfo.Column("room_id", "TEXT", true, 0, null, 1));
        _columnsChatMessages.put("updated_date", new TableInfo.Column("updated_date", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("created_date", new TableInfo.Column("created_date", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("local_id", new TableInfo.Column("local_id", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessages = new HashSet<TableInfo.Index>(1);
        // The name, uniqueness and column list must equal the CREATE INDEX in createAllTables(), so a renamed
        // index counts as a mismatch.
        _indicesChatMessages.add(new TableInfo.Index("index_chat_messages_room_id", false, Arrays.asList("room_id")));
        final TableInfo _infoChatMessages = new TableInfo("chat_messages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages);
        final TableInfo _existingChatMessages = TableInfo.read(_db, "chat_messages");
        if (! _infoChatMessages.equals(_existingChatMessages)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "chat_messages(com.allenex.syrefen.chats.data.ChatMessage).\n"
                  + " Expected:\n" + _infoChatMessages + "\n"
                  + " Found:\n" + _existingChatMessages);
        }
        final HashMap<String, TableInfo.Column> _columnsChatRoomsUsers = new HashMap<String, TableInfo.Column>(2);
        _columnsChatRoomsUsers.put("room_id", new TableInfo.Column("room_id", "TEXT", true, 1, null, 1));
        // attendee_id has key position 2 because it is the second column of PRIMARY KEY(`room_id`,
        // `attendee_id`); swapping that order in the CREATE TABLE would change these positions and
        // make validation fail.
        _columnsChatRoomsUsers.put("attendee_id", new TableInfo.Column("attendee_id", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatRoomsUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatRoomsUsers = new HashSet<TableInfo.Index>(2);
        _indicesChatRoomsUsers.add(new TableInfo.Index("index_chat_rooms_users_room_id", false, Arrays.asList("room_id")));
        _indicesChatRoomsUsers.add(new TableInfo.Index("index_chat_rooms_users_attendee_id", false, Arrays.asList("attendee_id")));
        final TableInfo _infoChatRoomsUsers = new TableInfo("chat_rooms_users", _columnsChatRoomsUsers, _foreignKeysChatRoomsUsers, _indicesChatRoomsUsers);
        final TableInfo _existingChatRoomsUsers = TableInfo.read(_db, "chat_rooms_users");
        if (! _infoChatRoomsUsers.equals(_existingChatRoomsUsers)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "chat_rooms_users(com.allenex.syrefen.chats.data.ChatRoomUser).\n"
                  + " Expected:\n" + _infoChatRoomsUsers + "\n"
                  + " Found:\n" + _existingChatRoomsUsers);
        }
        return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "a6bab3b5116a3ffef8b2a8a1c00ac26a", "be4c7708da90a043c40a7cc6ac184e39");
    // The helper configuration carries only the context, the file name from the Room configuration
    // and the open callback built above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Deletes every row of the four tables inside one transaction, so a failure partway leaves all
   * rows in place because setTransactionSuccessful is never reached. The main-thread check runs
   * before any write, and the table order has no effect since the schema declares no foreign keys.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `chat_rooms`");
      _db.execSQL("DELETE FROM `chat_users`");
      _db.execSQL("DELETE FROM `chat_messages`");
      _db.execSQL("DELETE FROM `chat_rooms_users`");
      super.setTransactionSuccessful();
    } finally {
      // This cleanup runs whether or not the deletes succeeded: the transaction ends first, then a
      // full WAL checkpoint is forced with its unused cursor closed at once, and VACUUM runs only
      // when no outer transaction is still open, because SQLite refuses VACUUM inside a
      // transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps stay empty. Only the four tables named
    // here are watched for changes, so a table added in createAllTables() also has to be listed here.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chat_rooms","chat_users","chat_messages","chat_rooms_users");
  }

  /**
   * Double-checked lazy creation: the unlocked read returns an existing DAO without locking;
   * otherwise the null test is repeated inside synchronized(this), so two racing threads build
   * only one ChatRoomsDao_Impl. The lock is the database object itself, shared with the other two
   * accessors.
   */
  @Override
  public ChatRoomsDao chatRoomsDao() {
    if (_chatRoomsDao != null) {
      return _chatRoomsDao;
    } else {
      synchronized(this) {
        if(_chatRoomsDao == null) {
          _chatRoomsDao = new ChatRoomsDao_Impl(this);
        }
        return _chatRoomsDao;
      }
    }
  }

  @Override
  public ChatMessagesDao chatMessagesDao() {
    if (_chatMessagesDao != null) {
      return _chatMessagesDao;
    } else {
      synchronized(this) {
        if(_chatMessagesDao == null) {
          _chatMessagesDao = new ChatMessagesDao_Impl(this);
        }
        return _chatMessagesDao;
      }
    }
  }

  /**
   * Same pattern for ChatUsersDao_Impl; because the three accessors share one lock, building one
   * DAO briefly blocks the first call to another.
   */
  @Override
  public ChatUsersDao chatUsersDao() {
    if (_chatUsersDao != null) {
      return _chatUsersDao;
    } else {
      synchronized(this) {
        if(_chatUsersDao == null) {
          _chatUsersDao = new ChatUsersDao_Impl(this);
        }
        return _chatUsersDao;
      }
    }
  }
}
