/*
 * Keeps the set of notification tags in app preferences as JSON and publishes the latest set to
 * observers through a conflated broadcast channel. The set is read from preferences once, when the
 * object is built. After that, each add, remove or replace computes a new set from the channel's
 * current value and passes it to setTags, which saves the set and then sends it. All changes run
 * on one single-thread dispatcher, so they apply in order.
 */
package com.allenex.syrefen.services.notifications

import com.google.gson.Gson
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.app.AppPreferences
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import kotlinx.coroutines.withContext

class DefaultNotificationTagsRepository(private val preferences: AppPreferences) : NotificationTagRepository {
    companion object {
        private const val TAG = "NotificationTags"
    }

    private val tagsChannel = ConflatedBroadcastChannel<Set<NotificationTag>>()

    /**
     * Every change reads the current set and writes a new one, so changes run one at a time on this
     * one thread; on a shared pool, changes made at once would drop each other's tags.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    init {
        loadTags()
    }

    /**
     * A new collector gets only the latest set, and an equal set in a row is not emitted again.
     */
    override fun observeTags(): Flow<Set<NotificationTag>> = tagsChannel.asFlow().distinctUntilChanged()

    override suspend fun remove(tag: NotificationTag) = withContext(dispatcher) {
        setTags(tagsChannel.value - tag)
    }

    private fun loadTags() {
        try {
            val data = preferences.getString(
                "notifications.tags", null
            ) ?: "[]"

            Logger.debug(TAG, "Notification tags are loaded from disk: $data")

            val tags = Gson().fromJson<Set<NotificationTag>>(data, TagSetTypeToken().type)
            // Offering to a conflated channel does not block or fail while it is open; the set
            // becomes the value that the change methods read.
            tagsChannel.offer(tags)
        } catch (e: Throwable) {
            Logger.error(TAG, "Unable to load notification tags from disk", e)
        }
    }

    override suspend fun add(tag: NotificationTag) = withContext(dispatcher) {
        setTags(tagsChannel.value + tag)
    }

    override suspend fun addAll(tags: Collection<NotificationTag>) = withContext(dispatcher) {
        setTags(tagsChannel.value + tags)
    }

    // Drops the tags matching the regex (except newTag itself) and adds newTag.
    override suspend fun replace(regex: String, newTag: NotificationTag) = withContext(dispatcher) {
        val current = tagsChannel.value
        val without = current.filterNot { it.matches(regex) && it != newTag }
        // Adding newTag to the filtered list and calling toSet keeps a single copy when newTag was
        // already present.
        setTags((without + newTag).toSet())
    }

    internal suspend fun setTags(tags: Set<NotificationTag>) = withContext(dispatcher) {
        val current = tagsChannel.value
        // An equal set returns early, so nothing is written to preferences and nothing is sent.
        if (current == tags) return@withContext

        try {
            val data = Gson().toJson(tags)

            preferences.putString(
                "notifications.tags",
                data
            )

            // The send comes after the preferences write, so if the write throws, observers keep
            // the old set.
            tagsChannel.send(tags)

            Logger.debug(TAG, "Notification tags are saved to disk: $data")
        } catch (e: Throwable) {
            Logger.error(TAG, "Unable to save notification tags to disk", e)
        }
    }
}
