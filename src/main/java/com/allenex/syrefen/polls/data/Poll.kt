package com.allenex.syrefen.polls.data

/**
 * A poll of an event, tied to one of its sessions or to none.
 */
data class Poll(
    val id: Long,
    val eventId: Long,
    val sessionId: Long?,
    val title: String,
    val isActive: Boolean
)
