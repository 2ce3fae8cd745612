package com.allenex.syrefen.schedule.ui.details

import com.syrefen.pager.PagerTab

/**
 * Base tab of the session detail screen.
 */
internal abstract class SessionDetailsTab(val type: Type) : PagerTab {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Different tab classes never compare equal, even with the same type.
        if (javaClass != other?.javaClass) return false

        other as SessionDetailsTab

        // Only the type counts, so session, event and router are ignored.
        return type == other.type
    }

    override fun hashCode() = type.hashCode()

    /**
     * Type of the tab.
     * Used for tracking.
     */
    enum class Type {

        /**
         * Info tab.
         */
        INFO,

        /**
         * Polls tab.
         */
        POLLS,

        /**
         * Questions tab.
         */
        QUESTIONS;
    }
}
