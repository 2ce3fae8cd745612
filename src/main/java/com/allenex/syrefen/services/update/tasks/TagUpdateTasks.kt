package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.mapping.db.TagMapper
import com.allenex.syrefen.schedule.data.ScheduleTags
import com.allenex.syrefen.services.update.UpdateRequest
import com.allenex.syrefen.services.update.reader.TagRead
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.Callable

/**
 * Same pattern as the schedule sections: tags are mapped on subscription and keyed by id, so a
 * repeated id keeps its last tag.
 */
fun createTagTasks(request: UpdateRequest,
                   data: TagRead.Data,
                   repository: ScheduleTags): List<Completable> =
        when (data) {
            is TagRead.Data.TagsLoaded -> {
                listOf(Single.fromCallable(Callable {
                    TagMapper.asDbEntities(
                            tags = data.tags,
                            eventId = request.eventId,
                            token = request.token)
                            .associateBy { it.id() }
                })
                        .flatMapCompletable { tags ->
                            Completable.a(repository.deleteTagsExcept(tags.keys,
                                    request.eventId,
                                    request.token),
                                    repository.insertTags(tags.values))
                        })
            }
            is TagRead.Data.Empty -> {
                // An empty tag read produces no tasks and leaves stored tags untouched.
                emptyList<Completable>()
            }
        }
