/*
 * Holds a tag name built from a fixed prefix and a language, event id or user id, e.g.
 * forEvent(42) gives "event-42", and tests it against patterns.
 */
package com.allenex.syrefen.services.notifications

data class NotificationTag(
    @JvmField val name: String
) {
    companion object {
        fun forLanguage(locale: String) =
            NotificationTag("language-$locale")
        fun forEvent(eventId: Long) =
            NotificationTag("event-$eventId")
        fun forUser(userId: Long) =
            NotificationTag("u-$userId")
    }

    /**
     * The whole name must match the pattern; it is compiled on each call, and an invalid pattern
     * throws.
     */
    fun matches(regex: String): Boolean {
        return Regex(regex).matches(name)
    }
}
