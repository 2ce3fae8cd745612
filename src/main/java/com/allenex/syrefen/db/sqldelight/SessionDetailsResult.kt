/*
 * Holds one session's start and end dates and its optional description, as sessionDetails returns
 * them.
 */
package com.allenex.syrefen.db.sqldelight

import java.util.Date

public interface SessionDetailsResult {
  public val startDate: Date

  public val endDate: Date

  public val description: String?

  public data class Impl(
    override val startDate: Date,
    override val endDate: Date,
    override val description: String?
  ) : SessionDetailsResult
}
