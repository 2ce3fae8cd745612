package com.allenex.syrefen.db.sqldelight

/**
 * Keys of content rows: one row per server id, event and content locale.
 */
public object EntityKeys {
  public fun compositeKey(id: Long, eventId: Long, locale: String): String = "$eventId-$id-$locale"

  public fun <T> chunked(keys: Collection<T>, size: Int): List<List<T>> = keys.chunked(size)
}
