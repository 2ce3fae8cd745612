/*
 * A Single step of a content update. It first asks the stored content info whether the event's
 * content in the request's locale is already current for the request's date. Only when it is not
 * does it download the tags from the content path. Subscribers get TagsLoaded with the tags, or
 * Empty when there is nothing to write.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.api.TagsApi
import com.allenex.syrefen.api.content.entities.Tag
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Reads the event's Tags.json unless the stored content is already of this version.
 */
internal class TagsRead(
    request: UpdateRequest,
    repository: ContentInfo,
    api: TagsApi
) : ReadOperation<TagsRead.TagUpdateData>(request) {

    private val observable: Single<TagUpdateData> = with(request) {
        repository.isUpToDate(eventId, locale, date)
            .flatMap { isUpToDate ->
                if (isUpToDate) Single.just(TagUpdateData.Empty)
                else api
                    .getTags(contentPath)
                    .map<TagUpdateData> { TagUpdateData.TagsLoaded(it) }
            }
            .observeOn(Schedulers.io())
    }

    sealed class TagUpdateData : ReadOperation.Data {
        class TagsLoaded(val tags: List<Tag>) : TagUpdateData()
        object Empty : TagUpdateData()
    }

    /**
     * Each subscription runs the check again and, if needed, the download again.
     */
    override fun subscribeActual(observer: SingleObserver<in TagUpdateData>) = observable.subscribe(observer)
}
