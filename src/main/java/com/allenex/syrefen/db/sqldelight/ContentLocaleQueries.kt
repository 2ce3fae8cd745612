/*
 * Reads and writes an event's app-to-content locale pairs: it looks a pair up by either side,
 * lists all pairs of an event, inserts one pair, or deletes the others.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface ContentLocaleQueries : Transacter {
  /**
   * The mapper's parameters come as eventId, appLocale, contentLocale, not in the field order of
   * ContentLocale, so check the order when building ContentLocale.Impl.
   */
  public fun <T: Any> findByContentLocale(eventId: Long, contentLocale: String, mapper: (eventId: Long, appLocale: String, contentLocale: String) -> T) : Query<T>

  public fun <T: Any> findByAppLocale(eventId: Long, appLocale: String, mapper: (eventId: Long, appLocale: String, contentLocale: String) -> T) : Query<T>

  public fun <T: Any> locales(eventId: Long, mapper: (eventId: Long, appLocale: String, contentLocale: String) -> T) : Query<T>

  public fun deleteExcept(eventId: Long, appLocale: String, localeToKeep: String)

  public fun insert(contentLocale: ContentLocale)
}
