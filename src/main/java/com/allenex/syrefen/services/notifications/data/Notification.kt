package com.allenex.syrefen.services.notifications.data

import androidx.room.Entity
import androidx.room.Index

/**
 * A notification not yet opened: its id, and the component whose badge counts it.
 */
@Entity(tableName = "notification", primaryKeys = ["id", "componentId"], indices = [Index("componentId")])
data class Notification(
    val id: String,
    val componentId: String
)
