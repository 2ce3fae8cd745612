/*
 * Holds one session's title, optional image and advanced settings flags, as sessionDetailsHeader
 * returns them.
 */
package com.allenex.syrefen.db.sqldelight

import java.util.EnumSet

public interface SessionHeaderResult {
  public val title: String

  public val image: String?

  public val advancedSettings: EnumSet<SessionAdvancedSettings>

  public data class Impl(
    override val title: String,
    override val image: String?,
    override val advancedSettings: EnumSet<SessionAdvancedSettings>
  ) : SessionHeaderResult
}
