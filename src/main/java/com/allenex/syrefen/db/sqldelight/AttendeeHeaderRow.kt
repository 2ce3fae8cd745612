/*
 * Holds the header columns of one attendee: both names, the shown and the original image, the
 * authorization flag and the role. Every text column may be null, while the flag and the role are
 * always present.
 */
package com.allenex.syrefen.db.sqldelight

public interface AttendeeHeaderRow {
  public val firstName: String?

  public val lastName: String?

  public val image: String?

  public val originalImage: String?

  public val isAuthorized: Boolean

  public val role: AttendeeRole

  public data class Impl(
    override val firstName: String?,
    override val lastName: String?,
    override val image: String?,
    override val originalImage: String?,
    override val isAuthorized: Boolean,
    override val role: AttendeeRole
  ) : AttendeeHeaderRow
}
