/*
 * Turns a tag read result into write tasks. A loaded tag list yields one task: on subscription it
 * maps the tags to entities for the request's event and locale and keys them by server id. It then
 * deletes stored tags for that event and locale whose ids are absent, and only after that inserts
 * the new entities. An empty read yields no tasks and leaves stored tags unchanged.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.mapping.db.TagMapper
import com.allenex.syrefen.schedule.data.ScheduleTags
import com.allenex.syrefen.services.update.UpdateRequest
import com.allenex.syrefen.services.update.reader.TagsRead
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.Callable

internal fun createTagTasks(request: UpdateRequest,
                   data: TagsRead.TagUpdateData,
                   repository: ScheduleTags): List<Completable> =
        when (data) {
            is TagsRead.TagUpdateData.TagsLoaded -> {
                // associateBy keeps the last entity when a server id repeats. Its keys decide
                // which stored tags survive, and its values are the rows that get inserted.
                listOf(Single.fromCallable(Callable {
                    TagMapper.asDbEntities(
                            tags = data.tags,
                            eventId = request.eventId,
                            locale = request.locale)
                            .associateBy { it.serverId }
                })
                        .flatMapCompletable { tags ->
                            Completable.concatArray(repository.deleteAllExcept(tags.keys,
                                    request.eventId,
                                    request.locale),
                                    repository.insertTags(tags.values))
                        })
            }
            is TagsRead.TagUpdateData.Empty -> {
                // A missing tag list creates no task, so stored tags for the event are not
                // touched.
                emptyList<Completable>()
            }
        }
