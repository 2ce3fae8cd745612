/*
 * Holds one speaker of a session as sessionDetailsSpeaker returns it: an attendee id, an optional
 * name, company, position and thumbnail, and an authorization flag.
 */
package com.allenex.syrefen.db.sqldelight

public interface SessionSpeakerResult {
  public val attendeeId: Long

  public val firstName: String?

  public val lastName: String?

  public val company: String?

  public val position: String?

  public val thumbnail: String?

  public val isAuthorized: Boolean

  public data class Impl(
    override val attendeeId: Long,
    override val firstName: String?,
    override val lastName: String?,
    override val company: String?,
    override val position: String?,
    override val thumbnail: String?,
    override val isAuthorized: Boolean
  ) : SessionSpeakerResult
}
