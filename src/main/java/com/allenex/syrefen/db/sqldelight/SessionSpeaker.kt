/*
 * Links an attendee to a session of an event; attendeeOrder ranks that attendee among the
 * session's speakers.
 */
package com.allenex.syrefen.db.sqldelight

public interface SessionSpeaker {
  public val eventId: Long

  public val sessionId: Long

  public val attendeeId: Long

  public val attendeeOrder: Long

  public data class Impl(
    override val eventId: Long,
    override val sessionId: Long,
    override val attendeeId: Long,
    override val attendeeOrder: Long
  ) : SessionSpeaker
}
