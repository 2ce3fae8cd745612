package com.allenex.syrefen.api.time.entities

/**
 * The time server's answer; [timestamp] is in seconds since the epoch.
 */
data class ServerTime(val timestamp: Long = 0)
