/*
 * Holds the server id, name and color of one tag, as sessionDetailsTag returns it.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color

public interface SessionTagResult {
  public val serverId: Long

  public val name: String

  public val color: Color

  public data class Impl(
    override val serverId: Long,
    override val name: String,
    override val color: Color
  ) : SessionTagResult
}
