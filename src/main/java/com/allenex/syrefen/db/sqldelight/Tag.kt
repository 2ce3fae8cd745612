/*
 * Holds one tag as stored for an event and content locale. TagAdapters carries the column adapters
 * that convert a Color to a Long column and a TagVisibility to a String column. TagImpl is the
 * plain value form, with equality, hashing and text output over all seven fields.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color
import com.squareup.sqldelight.ColumnAdapter

public interface Tag {
  public val id: String
  public val serverId: Long
  public val eventId: Long
  public val contentLocale: String
  public val name: String
  public val color: Color
  public val visibility: TagVisibility

  /**
   * Both adapters must be supplied together; color is stored as a Long and visibility as a String.
   */
  public class TagAdapters(
    public val colorAdapter: ColumnAdapter<Color, Long>,
    public val visibilityAdapter: ColumnAdapter<TagVisibility, String>)

  /**
   * Immutable tag row; no field is nullable, so every tag has a name, color and visibility.
   */
  public class TagImpl(
    override val id: String,
    override val serverId: Long,
    override val eventId: Long,
    override val contentLocale: String,
    override val name: String,
    override val color: Color,
    override val visibility: TagVisibility
  ) : Tag {
    override fun toString(): String = """
      |Tag.Impl [
      |  id: $id
      |  serverId: $serverId
      |  eventId: $eventId
      |  contentLocale: $contentLocale
      |  name: $name
      |  color: $color
      |  visibility: $visibility
      |]
      """.trimMargin()

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // Matches only other TagImpl objects, and every one of the seven fields must be equal.
      if (other is TagImpl) {
        return id == other.id &&
          serverId == other.serverId &&
          eventId == other.eventId &&
          contentLocale == other.contentLocale &&
          name == other.name &&
          color == other.color &&
          visibility == other.visibility
      }
      return false
    }

    override fun hashCode(): Int {
      // Mixes all seven fields in declaration order with factor 31, keeping hashes consistent with
      // equals.
      var result = id.hashCode()
      result = 31 * result + serverId.hashCode()
      result = 31 * result + eventId.hashCode()
      result = 31 * result + contentLocale.hashCode()
      result = 31 * result + name.hashCode()
      result = 31 * result + color.hashCode()
      result = 31 * result + visibility.hashCode()
      return result
    }
  }
}
