/*
 * Pairs, for one event, an app locale with a content locale; both are plain strings.
 */
package com.allenex.syrefen.db.sqldelight

public interface ContentLocale {
  public val eventId: Long

  public val contentLocale: String

  public val appLocale: String

  public data class Impl(
    override val eventId: Long,
    override val contentLocale: String,
    override val appLocale: String
  ) : ContentLocale
}
