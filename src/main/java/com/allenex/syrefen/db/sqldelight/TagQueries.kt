/*
 * Reads one tag, a tag count or a tag list for an event and locale, and inserts or deletes tags.
 * deleteAllExceptTags takes the server ids to keep for that event and locale.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface TagQueries : Transacter {
  public fun getTag(eventId: Long, serverId: Long, locale: String): Query<Tag2>

  public fun getTagsCount(eventId: Long, locale: String): Query<Long>

  public fun getTags(eventId: Long, locale: String, serverId: Long): Query<Tag2>

  public fun insertTag(tag: Tag2)

  public fun deleteAllTags(eventId: Long, locale: String)

  public fun deleteAllExceptTags(eventId: Long, locale: String, tagsToKeep: Collection<Long>)
}
