/*
 * Pairs a numeric event id with its public string id. EventPublicIdImpl supplies value equality
 * over both fields, a hash built from both, and a readable text form.
 */
package com.allenex.syrefen.db.sqldelight

public interface EventPublicId {
    public val eventId: Long

    public val eventPublicId: String

    public class EventPublicIdImpl(
        override val eventId: Long,
        override val eventPublicId: String
    ) : EventPublicId {
        override fun toString(): String = """
      |EventPublicId.Impl [
      |  eventId: $eventId
      |  eventPublicId: $eventPublicId
      |]
      """.trimMargin()

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Only EventPublicIdImpl instances can compare equal; both ids must match.
            if (other is EventPublicId.EventPublicIdImpl) {
                return eventId == other.eventId &&
                  eventPublicId == other.eventPublicId
            }
            return false
        }

        override fun hashCode(): Int {
            // Starts from eventId's Long hash, then mixes in the string id with factor 31.
            var result = eventId.hashCode()
            result = 31 * result + eventPublicId.hashCode()
            return result
        }
    }
}
