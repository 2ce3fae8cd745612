/*
 * Reads the current locale of one event or of all events, and writes it with upsert, which
 * replaces an event's row instead of adding a second one.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface CurrentLocaleQueries : Transacter {
  public fun <T: Any> currentLocale(eventId: Long, mapper: (eventId: Long, eventLocale: String) -> T) : Query<T>

  public fun currentLocale(eventId: Long): Query<CurrentLocale>

  public fun <T: Any> currentLocales(mapper: (eventId: Long, eventLocale: String) -> T) : Query<T>

  public fun upsert(currentLocale: CurrentLocale)
}
