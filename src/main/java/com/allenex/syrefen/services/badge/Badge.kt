package com.allenex.syrefen.services.badge

/**
 * What a menu item (a component) or the navigation button shows beside it: a count of unseen
 * items, or nothing.
 */
sealed class Badge<out T : Any> {

    abstract fun isHidden(): Boolean

    data class Value<out T : Any>(val value: T) : Badge<T>() {
        override fun isHidden() = false
    }

    object None : Badge<Nothing>() {
        override fun isHidden() = true
    }

    companion object {
        /** A count; nothing shows for zero. */
        fun from(count: Int): Badge<Int> = if (count > 0) Value(count) else None
    }
}

/** A source of one badge, such as the unconfirmed meetings of an event. */
interface BadgeProvider {
    fun observeBadge(): io.reactivex.Observable<Badge<out Any>>
}
