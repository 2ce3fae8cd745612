/*
 * Reads, inserts and deletes the content version of one event in one locale.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import java.util.Date

public interface ContentVersionQueries : Transacter {
  public fun <T: Any> version(eventId: Long, locale: String, mapper: (eventId: Long, contentLocale: String, contentDate: Date) -> T) : Query<T>

  public fun insert(contentVersion: ContentVersion)

  public fun delete(eventId: Long, locale: String)
}
