/*
 * Describes a profile field's settings for one event and locale: its group, type, label, optional
 * hint, visibility and edit flags, searchability, and a Long position. Impl is the plain value
 * that holds them.
 */
package com.allenex.syrefen.db.sqldelight

/**
 * One profileField row as the content update writes it.
 */
public interface FieldValue {
  public val id: String

  public val eventId: Long

  public val locale: String

  public val groupId: String

  public val type: String

  public val label: String

  public val hint: String?

  public val hiddenForUsers: Boolean

  public val canBeHiddenSwitchVisible: Boolean

  /**
   * Nullable apart from canBeHiddenSwitchVisible, so code that shows the switch must handle a
   * visible switch that has no title.
   */
  public val canBeHiddenSwitchTitle: String?

  public val readOnly: Boolean

  public val searchable: Boolean

  public val position: Long

  public data class Impl(
    override val id: String,
    override val eventId: Long,
    override val locale: String,
    override val groupId: String,
    override val type: String,
    override val label: String,
    override val hint: String?,
    override val hiddenForUsers: Boolean,
    override val canBeHiddenSwitchVisible: Boolean,
    override val canBeHiddenSwitchTitle: String?,
    override val readOnly: Boolean,
    override val searchable: Boolean,
    override val position: Long
  ) : FieldValue
}
