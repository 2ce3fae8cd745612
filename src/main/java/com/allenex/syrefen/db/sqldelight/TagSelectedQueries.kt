/*
 * Returns selected tags as full Tag2 rows along with their count for an event and locale, and adds
 * or removes selections by event or by one tag id.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface TagSelectedQueries : Transacter {
  public fun selectedTags(eventId: Long, locale: String): Query<Tag2>

  public fun selectedTagsCount(eventId: Long, locale: String): Query<Long>

  public fun deleteEmptyTag(eventId: Long, emptyId: Long)

  public fun insert(tagSelected: TagSelected)

  public fun deleteAll(eventId: Long)
}
