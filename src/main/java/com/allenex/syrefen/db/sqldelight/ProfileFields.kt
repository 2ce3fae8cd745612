/*
 * Holds a profile field's id and group, with Impl adding the field type. Impl compares, hashes and
 * prints all three values.
 */
package com.allenex.syrefen.db.sqldelight

public interface ProfileFields {
    public val id: String

    public val groupId: String

    /**
     * type is declared only on Impl, yet it still takes part in equality and hashing, so two
     * fields with the same id and group but different types differ.
     */
    public class Impl(
        override val id: String,
        override val groupId: String,
        public val type: String
    ) : ProfileFields {
        override fun toString(): String = """
      |ProfileFields.Impl [
      |  id: $id
      |  groupId: $groupId
      |  type: $type
      |]
      """.trimMargin()

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is ProfileFields.Impl) {
                return id == other.id &&
                  groupId == other.groupId &&
                  this.type == other.type
            }
            return false
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + groupId.hashCode()
            result = 31 * result + type.hashCode()
            return result
        }
    }
}
