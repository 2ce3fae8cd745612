/*
 * Holds the locale chosen for one event as eventId and eventLocale.
 */
package com.allenex.syrefen.db.sqldelight

public interface CurrentLocale {
  public val eventId: Long

  public val eventLocale: String

  public data class Impl(
    override val eventId: Long,
    override val eventLocale: String
  ) : CurrentLocale
}
