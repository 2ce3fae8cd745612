package com.allenex.syrefen.services.notifications

import kotlinx.coroutines.flow.Flow

interface NotificationTagRepository {

    suspend fun add(tag: NotificationTag)

    /**
     * The only member that takes the push token with the tag; the others work on tags alone.
     */
    suspend fun update(token: String, tag: NotificationTag)

    suspend fun addAll(tags: Collection<NotificationTag>)

    fun observeTags(): Flow<Collection<NotificationTag>>

    suspend fun remove(tag: NotificationTag)

}
