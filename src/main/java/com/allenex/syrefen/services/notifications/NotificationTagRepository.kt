package com.allenex.syrefen.services.notifications

import kotlinx.coroutines.flow.Flow

interface NotificationTagRepository {

    suspend fun add(tag: NotificationTag)

    /**
     * Drops the tags whose names match the regex and adds the new tag.
     */
    suspend fun replace(regex: String, newTag: NotificationTag)

    suspend fun addAll(tags: Collection<NotificationTag>)

    fun observeTags(): Flow<Collection<NotificationTag>>

    suspend fun remove(tag: NotificationTag)

}
