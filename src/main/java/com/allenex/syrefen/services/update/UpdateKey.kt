package com.allenex.syrefen.services.update

/**
 * An update asked for: an event in an app locale.
 */
data class UpdateKey(val eventId: Long, val locale: String)
