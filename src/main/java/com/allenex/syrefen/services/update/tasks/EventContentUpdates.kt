/*
 * Builds one sequential Completable: it saves the content info with the request date, then deletes
 * outdated content, then saves content items for the event. If any step fails, the later steps do
 * not run. The content items are built when this function is called, not on subscription.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.data.contentItems
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Completable
import io.reactivex.Maybe

fun eventContentUpdate(
        data: UpdateRequest,
        repository: ContentInfo
) = Completable.concatArray(
        repository.saveContentInfo(data.eventId, data.date, data.locale),
        repository
                .deleteOutdated(data.eventId, data.appLocale, data.locale)
                .andThen(
                        Maybe
                                .just(contentItems(eventId = data.eventId, locale = data.appLocale, contentLocale = data.locale))
                                .flatMap {
                                    // toMaybe turns the save's completion into an empty Maybe, and
                                    // ignoreElement then turns the chain back into a Completable
                                    // for concatArray.
                                    repository.saveContent(it).toMaybe<Any>()
                                }
                ).ignoreElement()
)
