/*
 * Writes sessionAttachment rows and, after each insert or delete, tells the session-details
 * attachment queries to re-run so that attachment lists refresh.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.SessionAttachment
import com.allenex.syrefen.db.sqldelight.SessionAttachmentQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class SessionAttachmentQueriesImpl(
  private val database: CoreDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SessionAttachmentQueries {
  override fun insert(sessionAttachment: SessionAttachment) {
    // The eight values are bound in table column order; INSERT OR REPLACE overwrites a conflicting
    // row, so importing an attachment again updates it.
    driver.execute(-1204745120, """INSERT OR REPLACE INTO sessionAttachment VALUES (?, ?, ?, ?, ?, ?, ?, ?)""", 8) {
      bindString(1, sessionAttachment.id)
      bindLong(2, sessionAttachment.serverId)
      bindLong(3, sessionAttachment.eventId)
      bindLong(4, sessionAttachment.sessionId)
      bindLong(5, sessionAttachment.size)
      bindString(6, sessionAttachment.title)
      bindString(7, sessionAttachment.mime)
      bindString(8, sessionAttachment.url)
    }
    notifyQueries(-1204745120) { database.sessionDetailsQueries.attachmentQueries }
  }

  override fun deleteAll(eventId: Long) {
    // Removes the attachments of every session in the event with one statement.
    driver.execute(1468713469, """DELETE FROM sessionAttachment WHERE eventId = ?1""", 1) {
      bindLong(1, eventId)
    }
    notifyQueries(1468713469) { database.sessionDetailsQueries.attachmentQueries }
  }
}
