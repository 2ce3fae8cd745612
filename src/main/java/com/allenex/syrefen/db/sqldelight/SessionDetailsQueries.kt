/*
 * Reads the parts of one session's details by its server id: name, dates and description, style,
 * header, settings, locations, speakers, attachments and tags. Most of these take an eventId and a
 * locale. The location, speaker and tag reads take only serverId and locale, and attachments are
 * looked up by eventId and sessionId instead.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import java.util.EnumSet

public interface SessionDetailsQueries : Transacter {
  public fun sessionName(serverId: Long, eventId: Long, locale: String): Query<String>

  public fun sessionDetails(serverId: Long, eventId: Long, locale: String): Query<SessionDetailsResult>

  public fun sessionStyle(serverId: Long, eventId: Long, locale: String): Query<SessionStyle>

  public fun sessionDetailsLocation(serverId: Long, locale: String): Query<SessionLocationResult>

  public fun sessionDetailsSpeaker(serverId: Long, locale: String): Query<SessionSpeakerResult>

  public fun sessionDetailsHeader(serverId: Long, eventId: Long, locale: String): Query<SessionHeaderResult>

  public fun sessionDetailsAttachment(eventId: Long, sessionId: Long): Query<SessionAttachmentResult>

  public fun sessionDetailsTag(serverId: Long, locale: String, withoutVisibility: TagVisibility, excludedServerId: Long): Query<SessionTagResult>

  public fun sessionSettings(serverId: Long, eventId: Long, locale: String): Query<EnumSet<SessionAdvancedSettings>>
}
