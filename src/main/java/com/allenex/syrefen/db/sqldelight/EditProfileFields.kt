/*
 * Holds one editable profile field as a read-only value. The interface exposes the row's columns,
 * and Impl adds canBeHiddenSwitchTitle, which callers only see through Impl. Impl gives it value
 * equality, a matching hash and a multi-line text form.
 */
package com.allenex.syrefen.db.sqldelight

public interface EditProfileFields {
    public val id: String

    public val groupId: String

    public val type: String

    public val label: String

    public val hint: String?

    public val canBeHiddenSwitchVisible: Boolean

    public val readOnly: Boolean

    /**
     * Immutable row value; canBeHiddenSwitchTitle lives only here, so code that holds the
     * interface type cannot read it without a cast.
     */
    public class Impl(
        override val id: String,
        override val groupId: String,
        override val type: String,
        override val label: String,
        override val hint: String?,
        override val canBeHiddenSwitchVisible: Boolean,
        public val canBeHiddenSwitchTitle: String?,
        override val readOnly: Boolean
    ) : EditProfileFields {
        override fun toString(): String = """
      |EditProfileFields.Impl [
      |  id: $id
      |  groupId: $groupId
      |  type: $type
      |  label: $label
      |  hint: $hint
      |  canBeHiddenSwitchVisible: $canBeHiddenSwitchVisible
      |  canBeHiddenSwitchTitle: $canBeHiddenSwitchTitle
      |  readOnly: $readOnly
      |]
      """.trimMargin()

        /**
         * Equality needs the other object to be an Impl; a different EditProfileFields
         * implementation with the same values is never equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is EditProfileFields.Impl) {
                return id == other.id &&
                  groupId == other.groupId &&
                  this.type == other.type &&
                  label == other.label &&
                  hint == other.hint &&
                  canBeHiddenSwitchVisible == other.canBeHiddenSwitchVisible &&
                  canBeHiddenSwitchTitle == other.canBeHiddenSwitchTitle &&
                  readOnly == other.readOnly
            }
            return false
        }

        /**
         * Folds every field with the usual multiply-by-31 scheme, so two Impls that are equal
         * always hash alike.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + groupId.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + label.hashCode()
            // Kotlin's nullable hashCode() gives 0 for a null hint, so a missing hint cannot throw
            // here.
            result = 31 * result + hint.hashCode()
            // Booleans add 1 for true and 0 for false, e.g. true then false gives 31*(31*r+1)+0
            // across the two steps.
            result = 31 * result + (if (canBeHiddenSwitchVisible) 1 else 0)
            result = 31 * result + canBeHiddenSwitchTitle.hashCode()
            result = 31 * result + (if (readOnly) 1 else 0)
            return result
        }
    }
}
