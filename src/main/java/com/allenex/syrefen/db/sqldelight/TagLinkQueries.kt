/*
 * Queries that link tags to content, scoped by content id and locale, plus a lookup of tags for an
 * event. Being a Transacter, inserts and deletes can run in one transaction.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface TagLinkQueries : Transacter {
  public fun insert(content: Tag)

  public fun selectOne(
    content_id: Long,
    tag_id: Long,
    content_locale: String
  ): Query<Tag>

  public fun selectIds(
    content_id: Long,
    content_locale: String
  ): Query<Long>

  /**
   * Deletes only the listed tag ids for that content and locale; deleteTags drops all of them.
   */
  public fun deleteTagsByIds(
    content_id: Long,
    content_locale: String,
    tag_id: Collection<Long>
  )

  public fun deleteTags(
    content_id: Long,
    content_locale: String
  )

  public fun selectTags(
    eventId: Long,
    locale: String,
    tagId: Long
  ): Query<Tag>
}
