/*
 * Declares fetching an event's tags, keyed by its public id, as a Single.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.content.entities.Tag
import io.reactivex.Single

interface TagsApi {

    fun getTags(eventPublicId: String): Single<List<Tag>>

}
