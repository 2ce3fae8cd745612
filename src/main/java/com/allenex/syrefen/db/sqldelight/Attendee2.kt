/*
 * Attendee row model. The interface lists the columns, Impl holds one row's values, and
 * AttendeeAdapter maps the role column to and from its stored String.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.ColumnAdapter

public interface Attendee2 {
  public val uuid: String

  public val attendeeId: Long

  public val eventId: Long

  public val locale: String

  public val firstName: String?

  public val lastName: String?

  public val company: String?

  public val position: String?

  public val image: String?

  public val originalImage: String?

  public val thumbnail: String?

  public val updatedAt: Long

  /**
   * Stored as a String through roleAdapter and read back as AttendeeRole.
   */
  public val role: AttendeeRole

  public val isAuthorized: Boolean

  public val isRefused: Boolean

  public data class Impl(
    override val uuid: String,
    override val attendeeId: Long,
    override val eventId: Long,
    override val locale: String,
    override val firstName: String?,
    override val lastName: String?,
    override val company: String?,
    override val position: String?,
    override val image: String?,
    override val originalImage: String?,
    override val thumbnail: String?,
    override val updatedAt: Long,
    override val role: AttendeeRole,
    override val isAuthorized: Boolean,
    override val isRefused: Boolean
  ) : Attendee2

  /**
   * Only role needs an adapter; every other column is a plain String, Long or Boolean.
   */
  public class AttendeeAdapter(
    public val roleAdapter: ColumnAdapter<AttendeeRole, String>
  )
}
